/*
 * Plain data record for one account, filled field by field by SollevelJson.parseAccount.
 */
package com.sollevel.api;

public class SollevelAccount {
	public int id;
	public int flag;
	public String username;
	public String date_registered;
	public String info;	
	public String avatar;
	public String avatarURL;
	public String location;
	public String website;
	public String timezone;
	
	public SollevelAccount() {
		
	}
}
