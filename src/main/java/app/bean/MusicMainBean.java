package app.bean;

public class MusicMainBean {

	private String channelCatName;
	private String channelCatImage;
	private String channelCatLink;

	public String getChannelCatLink() {
		return channelCatLink;
	}

	public void setChannelCatLink(String channelCatLink) {
		this.channelCatLink = channelCatLink;
	}

	public String getChannelCatName() {
		return channelCatName;
	}

	/**
	 * The setter name carries an m prefix that the getter does not, so the setter and getter names
	 * differ.
	 */
	public void setmChannelCatName(String mChannelCatName) {
		this.channelCatName = mChannelCatName;
	}

	public String getChannelCatImage() {
		return channelCatImage;
	}

	public void setChannelCatImage(String channelCatImage) {
		this.channelCatImage = channelCatImage;
	}

}
