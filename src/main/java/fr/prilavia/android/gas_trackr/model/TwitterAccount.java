/*
 * Holds the signed-in account's stored credentials and identity. Of its fields, only id, the token
 * and the secret can be read back, and PostOnTwitter.createTwitter builds every Twitter client
 * from the token and secret.
 */
package fr.prilavia.android.gas_trackr.model;

/**
 * The signed-in Twitter account, mirroring the twitter table.
 */
public class TwitterAccount {

	private long id;
	private long user_id;
	private String username;
	/**
	 * The token and the secret must both be set before createTwitter is called, because it passes
	 * them straight into the client configuration.
	 */
	private String user_token;
	private String user_secret;
	/**
	 * Profile picture bytes, which this class only writes.
	 */
	private byte[] user_picture;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getUser_secret() {
		return user_secret;
	}

	public void setUser_secret(String user_secret) {
		this.user_secret = user_secret;
	}

	public void setUser_picture(byte[] user_picture) {
		this.user_picture = user_picture;
	}
}
