/*
 * Data bean for one installed-app record: package name, app id, name, score, scan and install
 * states, and sign fields, all set through setters after the no-argument constructor. clickCount
 * lives only in memory: it starts at 0, grows by one per incrementClickCount call, has no setter,
 * and is neither read nor written by InstalledAppDao. signStatus and signInterval are likewise
 * absent from the DAO's reads and writes.
 */
package cn.melvono.vip.feng.model;

public class InstalledApp {
	
	/**
	 * 应用包名
	 */
	private String packageName = null;
	
	/**
	 * 应用id
	 */
	private String appId;
	
	/**
	 * 应用名字
	 */
	private String appName;
	
	/**
	 * 应用得分
	 */
	private String score;	
	
	/**
	 * 点击数
	 */
	private int clickCount = 0;
	
	/**
	 * 扫描得分状态
	 */
	private int scoreState = 0;
	
	/**
	 * 安装状态
	 */
	private int installState = 0;
	
	/**
	 * 是否签到
	 */
	private int signType = -1;
	
	/**
	 * 是否单独签到
	 */
	private int signMark = -1;
	
	/**
	 * 签到获取积分 id
	 */
	private String signId = null;
	
	/**
	 * 签到获取积分详情
	 */
	private String signMess = null;
	
	/**
	 * 签到状态
	 */
	private int signStatus = -1;
	
	/**
	 * 签到间隔
	 */
	private int signInterval = -1;
	
	public InstalledApp()
	{
		
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setScoreState(int scoreState) {
		this.scoreState = scoreState;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setInstallState(int installState) {
		this.installState = installState;
	}
	
	public int getClickCount() {
		return clickCount;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}
	
	public void incrementClickCount()
	{
		// Plain int increment with no upper bound.
		this.clickCount++;
	}

	public void setSignMark(int signMark) {
		this.signMark = signMark;
	}

	public void setScore(String score) {
		this.score = score;
	}
	
	public String getScore()
	{
		return score;
	}
	
	public void setSignStatus(int signStatus)
	{
		this.signStatus = signStatus;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public int getScoreState() {
		return scoreState;
	}

	public void setSignInterval(int signInterval)
	{
		this.signInterval = signInterval;
	}

	public void setSignMess(String signMess) {
		this.signMess = signMess;
	}
	
	public int getInstallState(){
		return installState;
	}

	public int getSignType() {
		return signType;
	}

	public int getSignMark() {
		return signMark;
	}

	public String getSignId() {
		return signId;
	}

	public String getSignMess() {
		return signMess;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public int getSignInterval() {
		return signInterval;
	}
}
