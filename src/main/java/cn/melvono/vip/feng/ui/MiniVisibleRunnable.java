package cn.melvono.vip.feng.ui;

class MiniVisibleRunnable implements Runnable {
	final DevInstance owner;
	private final int visibility;

	MiniVisibleRunnable(DevInstance owner, int visibility) {
		this.owner = owner;
		this.visibility = visibility;
	}

	@Override
	public void run() {
		if (owner.devMini != null) {
			owner.devMini.setVisibility(visibility);
		}
	}
}
