/*
 * Holds the SMTP connection settings (host, port, login user, password) in memory. setServer
 * replaces all four values at once, and the read methods return whatever was last stored. Until
 * setServer is called, the host, user and password are empty and the port is 25.
 */
package BraviRa.Config;

import GalleZa.GalleZa_2;

public class BraviRaConfig extends GalleZa_2 implements ISITMailerConfigWrite, ISITMailerConfigRead {
	
	//Config
	private String SERVER_IP="";
	private int    SERVER_PORT=25;	
	private String SERVER_USER="";
	private String SERVER_PASSWORD="";
	
	
	@Override
	public String getServerIP() {
		return SERVER_IP;
	}

	@Override
	public String getServerPassword() {
		return SERVER_PASSWORD;
	}

	@Override
	public int getServerPort() {
		return SERVER_PORT;
	}

	@Override
	public String getServerUser() {
		return SERVER_USER;
	}

	@Override
	public void setServer(String IP, int PORT, String SERVER_USER,
			String SERVER_PASSWORD) {
		this.SERVER_IP=IP;
		this.SERVER_PORT=PORT;
		this.SERVER_USER=SERVER_USER;
		this.SERVER_PASSWORD=SERVER_PASSWORD;	
		
	}

}
