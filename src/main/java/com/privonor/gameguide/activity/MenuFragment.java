/*
 * Fills the sliding side menu with optional entries: home, about, feedback, more and exit. Each
 * entry is wired only if the layout contains it. Home closes the menu through the hosting
 * SlidingFragmentActivity, and exit finishes that activity. "More" applies the same remote flags
 * as MainActivity to choose between the offer wall and a portal page. Debug logging forces the
 * wall.
 */
package com.privonor.gameguide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.shejiaomao.app.SlidingFragmentActivity;
import com.shejiaomao.util.ResUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.privonor.appoffer.YoucAppOffer;
import com.privonor.appoffer.tools.StringUtil;
import com.privonor.gameguide.common.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuFragment extends SherlockFragment {
	/**
	 * Used only to check whether debug logging is enabled.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	LinearLayout mLlHome = null;
	LinearLayout mLlAbout = null;
	LinearLayout mLlFeedback = null;
	LinearLayout mLlMore = null;
	LinearLayout mLlExit = null;
	
	@Override
	public View onCreateView(
		LayoutInflater inflater, 
		ViewGroup container, 
		Bundle savedInstanceState) {
		int layoutId = ResUtil.getLayoutResId(getActivity(), "fragment_menu_layout");
		View view = inflater.inflate(layoutId, null);		
		
		int homeId = ResUtil.getIdResId(getActivity(), "llHome");
		mLlHome = (LinearLayout)view.findViewById(homeId);
		if (mLlHome != null) {
			mLlHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Home simply closes the menu, which reveals the main pane beneath it.
					toggleMenu();
				}
			});
		}
		
		int aboutId = ResUtil.getIdResId(getActivity(), "llAbout");
		mLlAbout = (LinearLayout)view.findViewById(aboutId);
		if (mLlAbout != null) {
			mLlAbout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(v.getContext(), AboutActivity.class);
					getActivity().startActivity(i);
				}
			});
		}		

		int talkId = ResUtil.getIdResId(getActivity(), "llFeedback");
		mLlFeedback = (LinearLayout)view.findViewById(talkId);
		if (mLlFeedback != null) {
			mLlFeedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					FeedbackAgent agent = new FeedbackAgent(v.getContext());
					agent.startFeedbackActivity();
				}
			});
		}
		
		int moreId = ResUtil.getIdResId(getActivity(), "llMore");
		mLlMore = (LinearLayout)view.findViewById(moreId);
		if (mLlMore != null) {
			mLlMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String channel = Util.getApplicationMetaData(v.getContext(), "UMENG_CHANNEL");
					// An empty value for this channel, or "true", allows the offer wall.
					String showAdOnChannel = MobclickAgent.getConfigParams(v.getContext(), channel);
					
					String showAdWall = MobclickAgent.getConfigParams(v.getContext(), "ShowAdWall");
					if (logger.isDebugEnabled()) {
						// With debug logging on, the remote ShowAdWall flag is ignored.
						showAdWall = "true";
					}
					// For example, ShowAdWall "true" with a channel value of "false" opens the
					// portal page instead of the offer wall.
					if ("true".equals(showAdWall) 
							&& (StringUtil.isEmpty(showAdOnChannel) || "true".equals(showAdOnChannel))) {					
						YoucAppOffer.showOffer(getActivity());
					} else {
						startMorePage();						
					}

				}
			});
		}
		
		int exitId = ResUtil.getIdResId(getActivity(), "llExit");
		mLlExit = (LinearLayout)view.findViewById(exitId);
		if (mLlExit != null) {
			mLlExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes the host activity rather than just closing the menu.
					getActivity().finish();
				}
			});
		}

		return view;
	}	
	
	private void toggleMenu() {
		// Casts only to SlidingFragmentActivity, so any host of that type can use this menu.
		SlidingFragmentActivity activity = (SlidingFragmentActivity)getActivity();
		activity.toggle();
	}
	
	private void startMorePage() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChromeActivity.class);
		// The portal address comes from the gameguide.portal.url system property, or a built-in
		// default.
		intent.putExtra("Url", System.getProperty("gameguide.portal.url", "http://portal.example/gameguide"));

		startActivity(intent);
	}
}
