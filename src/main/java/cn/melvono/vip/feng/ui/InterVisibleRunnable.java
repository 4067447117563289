package cn.melvono.vip.feng.ui;

class InterVisibleRunnable implements Runnable {
	final DevInstance owner;
	private final int visibility;

	InterVisibleRunnable(DevInstance owner, int visibility) {
		this.owner = owner;
		this.visibility = visibility;
	}

	@Override
	public void run() {
		if (owner.devInter != null) {
			owner.devInter.setVisibility(visibility);
		}
	}
}
