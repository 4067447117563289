/*
 * Runnable that LoadWallTask posts with a two-second delay. It puts one placeholder entry into
 * each group that is still empty.
 */
package cn.melvono.vip.feng.ui.scorewall;

import cn.melvono.vip.feng.model.AppInfo;
import cn.melvono.vip.feng.utils.DevLog;

class EmptyGroupFiller implements Runnable {
	final LoadWallTask loadWallTask;
	public EmptyGroupFiller(LoadWallTask loadWallTask) {
		this.loadWallTask = loadWallTask;
	}
	@SuppressWarnings("unchecked")
	public void run() {
		
		// Does nothing after releaseLists has set the lists to null.
		if(loadWallTask.owner.groupTitles!=null && loadWallTask.owner.childLists!=null){
			for(int index = 0;index <loadWallTask.owner.groupTitles.size() ;index++){
				if(loadWallTask.owner.childLists.get(index)!=null && loadWallTask.owner.childLists.get(index).size()<1){
					DevLog.debugTagged("DevWallExpandalbe", "groupPosition:"+index+"-- childsize:"+loadWallTask.owner.childLists.get(index).size());
					// placeholder entry shown for an empty group
					AppInfo placeholder =  new  AppInfo(false, -1, null, null, null,"暂无可以体验的应用", null, null,null,
							null,null, -1,null,-1, null,null,-1);
					// The placeholder has appId -1, which onAppStateChanged checks for, and its
					// install flag is false.
					loadWallTask.owner.childLists.get(index).add(placeholder);
					// Message 6 passes the placeholder and its group index.
					loadWallTask.owner.sendMessage(6, placeholder, index);
				}
			}
		}	
	}
}
