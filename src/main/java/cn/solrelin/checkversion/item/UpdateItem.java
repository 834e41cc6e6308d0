package cn.solrelin.checkversion.item;

/** The blacklist server's answer: status (1103 = listed), the dialog's title and text, and an optional link. */
public class UpdateItem {
	private int status;
	private String title;
	private String description;
	private String link = "";

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
