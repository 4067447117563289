/* Replacement of the maker's library (com.shejiaomao), not the real thing: whom a service call goes to. */
package com.shejiaomao.core.http.auth;

import com.shejiaomao.core.ServiceProvider;

public class Authorization {
	private ServiceProvider serviceProvider;

	public Authorization(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
}
