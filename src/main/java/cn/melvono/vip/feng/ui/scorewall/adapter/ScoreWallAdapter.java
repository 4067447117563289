/*
 * Expandable list adapter for the score wall: groupTitles holds group titles and childLists holds,
 * at the same index, that group's list of AppInfo rows. getChildView draws a header row for app id
 * -1, otherwise an app row whose button and description depend on enabled, status, sign mark and
 * sign status. Both row buttons route to installOrOpen, which launches an installed app or starts
 * a download or check task for one that is not installed.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.melvono.vip.feng.model.AppInfo;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.AppIdCheckTask;
import cn.melvono.vip.feng.utils.DevLog;
import cn.melvono.vip.feng.utils.DimenHelper;
import cn.melvono.vip.feng.utils.GeDownloader;
import cn.melvono.vip.feng.utils.ImageLoader;
import cn.melvono.vip.feng.utils.ScoreManager;

import java.util.List;

public class ScoreWallAdapter extends BaseExpandableListAdapter {

	Context context = null;

	ImageLoader imageLoader = null;

	DimenHelper dimenHelper = null;
	
	/**
	 * Raw lists: entries are cast to String here and to List of AppInfo in childLists, so other
	 * types fail with ClassCastException.
	 */
	private List groupTitles = null;

	private List childLists = null;
	
	public ScoreWallAdapter(Context context, List groupTitles, List childLists) {
		
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		
		this.groupTitles = groupTitles;
		this.childLists = childLists;
		
		this.dimenHelper = DimenHelper.getInstance();
	}
	
	void installOrOpen(AppInfo info) {
		if (isInstalled(info)) {
			DevLog.writeLogFile("此软件已安装，直接进入");
			try {
				// && binds tighter than ||, so this is (status 1 and mark 1) or mark 4; status 0
				// with mark 4 still posts the toast and writes the record.
				if (info.getStatus() == 1 && info.getSignMark() == 1 || info.getSignMark() == 4) {
					DevInstance.uiHandler.post(new DelayedToastTask(this, info));
					new Thread(new InstalledRecordTask(this, info)).start();
				} else {
					// 还没到签到时间，不去服务器请求
					DevLog.writeLogFile("此软件还不到签到时间，不去服务器请求");
				}
				Intent intent;
				intent = new Intent();
				PackageManager packageManager;
				packageManager = context.getPackageManager();
				// May be null when the package has no launch entry; any exception from launching
				// is printed and ignored.
				intent = packageManager.getLaunchIntentForPackage(info.getPackageName());
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DevInstance.isDevIntegraWallOrNormalGE = 1;
			// Uninstalled apps take one of two paths: status 1 with any mark except 2 downloads
			// through GeDownloader, and mark 2 runs AppIdCheckTask. Other cases, such as status 0
			// with mark 3, do nothing.
			if (info.getStatus() == 1 && info.getSignMark() != 2) {
				DevLog.debugTagged("DevWallExpand", "signId:" + info.getSignMark());
				new GeDownloader(context, info.getAppName(), info.getRecommend(), info.getDownloadUrl(), info.getIcon(), info.getPackageName(), info.getAppId(), info
						.getEgg(), info.getStatus(), info.getSignMark(), info.getSignId(), info.getSignMess(), info.getSignStatus(), info.getSignInterval()).start();
			} else if (info.getSignMark() == 2) {
				new AppIdCheckTask(context, info.getIcon(), info.getAppName(), info.getRecommend(), info.getDownloadUrl(), info.getPackageName(), info.getAppId(), info
						.getEgg(), info.getStatus(), info.getSignMark(), info.getSignId(), info.getSignMess(), info.getSignStatus()).execute();
			}
		}

	}

	/**
	 * 是否已安装过APP
	 * 
	 * @param info
	 */
	private boolean isInstalled(AppInfo info) {
		boolean isInstalled = false;
		// Scans the whole installed-package list on each call and matches ignoring case; the loop
		// keeps going after a match, which does not change the result.
		List<PackageInfo> installedPackageList = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo packageInfo : installedPackageList) {
			if (packageInfo.packageName.equalsIgnoreCase(info.getPackageName())) {
				isInstalled = true;
			}
		}
		return isInstalled;
	}
	
	public AppInfo getChildItem(int groupPosition, int childPosition) {
		return (AppInfo)((List)this.childLists.get(groupPosition)).get(childPosition);
	}
	
	public String getGroupTitle(int groupPosition) {
		return (String)this.groupTitles.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildHolder holder;

		final AppInfo item = (AppInfo) ((List) this.childLists.get(groupPosition)).get(childPosition);
		
		// An app id of -1 marks a header row; it always builds a fresh SpecialHolder and never
		// reuses convertView.
		if (item.getAppId() == -1) {
			SpecialHolder specialHolder = new SpecialHolder(this, context);
			convertView = specialHolder.rootView;
			convertView.setTag(specialHolder);
			specialHolder.titleView.setText(item.getRecommend());
		} else {
			if (convertView == null) {
				holder = new ChildHolder(this, context);
				convertView = holder.rootView;
				convertView.setTag(holder);
			} else if (convertView.getTag() instanceof SpecialHolder) {
				// the recycled view has the other layout, build a new one
				holder = new ChildHolder(this, context);
				convertView = holder.rootView;
				convertView.setTag(holder);
			} else {
				// The tag set at creation lets a recycled row skip building a new layout.
				holder = (ChildHolder) convertView.getTag();
			}
			
			// The default app icon sits behind the image, so it shows whenever the image is
			// cleared.
			holder.iconView.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));

			if (item.getIcon() != null)
				holder.iconView.setImageBitmap(item.getIcon());
			else
				holder.iconView.setImageDrawable(null);
			holder.titleView.setText(item.getAppName());
			holder.extraView.setVisibility(View.GONE);
			
			// The egg value is scaled by the score parameter and truncated, e.g. parameter 1.5 and
			// egg 10 give 15, and parameter 0.3 and egg 5 give 1.
			int appScore = (int) (ScoreManager.getInstance(context).getScoreParam(context) * Integer.valueOf(item.getEgg()));// 积分
			String pointUnitName = ScoreManager.getInstance(context).getButtonUnit(context);// 积分单位

			// This if stands apart from the chain below. A row that matches none of the branches
			// keeps whatever button and description text the reused view already had.
			if (item.isEnabled() && item.getStatus() == 0 && item.getSignMark() == 3) {
				holder.actionButton.setText("已安装");
				holder.descView.setText(item.getRecommend());
				holder.descView.setMaxEms(14);
				holder.descView.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (item.isEnabled() && item.getStatus() == 0 && item.getSignMark() == 4) {
				holder.actionButton.setText("已安装");
				String text = "<font color=#F12222>重新运行可赠送" + appScore + "</font>个" + pointUnitName;
				holder.descView.setText(Html.fromHtml(text));
				holder.descView.setMaxEms(14);
				holder.descView.setEllipsize(TextUtils.TruncateAt.END);
			} else if (!item.isEnabled() && item.getStatus() == 0 && item.getSignMark() == 3) {
				holder.actionButton.setText("已安装");
				holder.descView.setText(item.getRecommend());
				holder.descView.setMaxEms(14);
				holder.descView.setEllipsize(TextUtils.TruncateAt.END);
			} else if (!item.isEnabled() && item.getStatus() == 0 && item.getSignMark() == 4) {
				holder.actionButton.setText("已安装");
				String text = "<font color=#F12222>重新运行可赠送" + appScore + "</font>个" + pointUnitName;
				holder.descView.setText(Html.fromHtml(text));
				holder.descView.setMaxEms(14);
				holder.descView.setEllipsize(TextUtils.TruncateAt.END);
			}
			else if (!item.isEnabled() && (item.getStatus() == 0 || item.getStatus() == 1) && item.getSignMark() == 2) {
				// The Spanned from Html.fromHtml is joined into a String, so only its plain text
				// reaches the button.
				holder.actionButton.setText(Html.fromHtml(item.getSendType()) + "送" + appScore + pointUnitName);
				holder.descView.setText(item.getRecommend());
				holder.descView.setMaxEms(14);
				holder.descView.setEllipsize(TextUtils.TruncateAt.END);
			}
			else if (item.isEnabled() && item.getStatus() == 1 && (item.getSignMark() == 1 || item.getSignMark() == 0) && item.getSignStatus() == 1) {
				holder.actionButton.setText("打开");
				holder.descView.setText("已安装");
				// add desc extra
				holder.extraView.setVisibility(View.VISIBLE);
				// Keeps signMess up to and including the first "送", e.g. "abc送x" keeps "abc送";
				// with no "送", indexOf gives -1, so the prefix is empty.
				int prefixEnd = item.getSignMess().indexOf("送") + 1;
				String text = item.getSignMess().substring(0, prefixEnd) + "<font color=#F12222>" + appScore + "</font>个" + pointUnitName;
				holder.extraView.setText(Html.fromHtml(text));// 积分描述附件
			}
			else if (!item.isEnabled() && item.getStatus() == 1 && (item.getSignMark() == 1 || item.getSignMark() == 0) && item.getSignStatus() == 1) {
				holder.actionButton.setText("重新下载");
				holder.descView.setText("");// desc
				holder.extraView.setVisibility(View.VISIBLE);
				int prefixEnd = item.getSignMess().indexOf("送") + 1;
				String text = item.getSignMess().substring(0, prefixEnd) + "<font color=#F12222>" + appScore + "</font>个" + pointUnitName;
				holder.extraView.setText(Html.fromHtml(text));
			}

			// The listeners carry groupPosition as the gid that installOrOpen callers store in
			// scoreMode.
			holder.actionButton.setOnClickListener(new ButtonClickListener(this, groupPosition, item));

			// Non-focusable buttons keep focus from moving off the list row into its buttons.
			holder.actionButton.setFocusable(false);
			holder.iconButton.setFocusable(false);

			holder.iconButton.setOnClickListener(new IconClickListener(this, groupPosition, item));
		}
			
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) this.childLists.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupTitle(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GroupHolder holder;

		if (convertView == null) {
			holder = new GroupHolder(this, context);
			convertView = holder.rootView;
			convertView.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			// Group views are only ever created with a GroupHolder tag, so this cast relies on
			// that.
			holder = (GroupHolder) convertView.getTag();
		}
		
		if (isExpanded) {
			// The arrow bitmap is loaded again on every bind, based on whether the group is
			// expanded.
			holder.arrowView.setImageBitmap(this.imageLoader.loadBitmap(context, "ge_group_down.png", null));
		} else {
			holder.arrowView.setImageBitmap(this.imageLoader.loadBitmap(context, "ge_group_up.png", null));
		}

		holder.titleView.setText(getGroupTitle(groupPosition));
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, so the two buttons are the only way to act on a row.
		return false;
	}

}
