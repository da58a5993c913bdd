/*
 * Plain serializable bean for one pushed message, filled from JSON and passed between screens as
 * an intent extra; its five string fields stay null until set.
 */
package net.torlevo.pd.mobile.entity;

import java.io.Serializable;

public class TsMessage implements Serializable {
	private String messagetype;
	private String title;
	private String author;
	private String content;
	/**
	 * When this stays null, NotifActivity loads no page into its web view.
	 */
	private String jumpUrl;

	public String getMessagetype() {
		return messagetype;
	}
	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
