/*
 * Plain holder for one stored account row, its fields matching the columns of the account table in
 * AccountManager. Only the event parameter string can change after construction. The rest is
 * fixed, and updateAccount writes all of it back.
 */
package net.brarofen.lib.tantora.engine.core;

public class Account {
	private String uid;
	private String name;
	private String email;
	private String pwd;
	private String eventParameter_growth40;

	public Account(String uid, String name, String email, String pwd, String eventParameter_growth40) {
		this.uid = uid;
		this.name = name;
		this.email = email;
		this.pwd = pwd;
		this.eventParameter_growth40 = eventParameter_growth40;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPwd() {
		return pwd;
	}

	public String getEventParameter_growth40() {
		return eventParameter_growth40;
	}

	public void setEventParameter_growth40(String eventParameter_growth40) {
		this.eventParameter_growth40 = eventParameter_growth40;
	}
}
