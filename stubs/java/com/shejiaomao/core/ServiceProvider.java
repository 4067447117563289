/* Replacement of the maker's library (com.shejiaomao), not the real thing: the content services. */
package com.shejiaomao.core;

public enum ServiceProvider {
	SelfService
}
