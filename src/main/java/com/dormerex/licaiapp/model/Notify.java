package com.dormerex.licaiapp.model;

/**
 * Notification of get_user_notifications: type "2" is a praise, anything else a reply; status "1" unread, "2" read.
 */
public class Notify {
	private String type;
	private String status;
	private PostBean post;
	private ThreadBean thread;

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public PostBean getPost() {
		return post;
	}

	public ThreadBean getThread() {
		return thread;
	}

	/** The praise or reply that caused the notification. */
	public static class PostBean {
		private String uid;
		private String nid;
		private String avatar;
		private String nickname;
		private String author;
		private String dateline;
		private String message;

		public String getUid() {
			return uid;
		}

		public String getNid() {
			return nid;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAuthor() {
			return author;
		}

		public String getDateline() {
			return dateline;
		}

		public String getMessage() {
			return message;
		}
	}

	/** The thread the notification is about. */
	public static class ThreadBean {
		private String tid;
		private String author;
		private String nickname;
		private String message;
		private UserCenterTopicImage image;

		public String getTid() {
			return tid;
		}

		public String getAuthor() {
			return author;
		}

		public String getNickname() {
			return nickname;
		}

		public String getMessage() {
			return message;
		}

		public UserCenterTopicImage getImage() {
			return image;
		}
	}
}
