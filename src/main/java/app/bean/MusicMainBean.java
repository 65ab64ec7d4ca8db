/*
 * Plain holder for one channel category: its display name, image and link strings, each set and
 * read through a matching getter and setter with no checks or defaults, so unset fields stay null.
 */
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

	public void setChannelCatName(String channelCatName) {
		this.channelCatName = channelCatName;
	}

	public String getChannelCatImage() {
		return channelCatImage;
	}

	public void setChannelCatImage(String channelCatImage) {
		this.channelCatImage = channelCatImage;
	}

}
