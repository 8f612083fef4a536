/*
 * Read access to the SMTP host, port, user and password that the mail sender consumes.
 */
package BraviRa.Config;

public interface ISITMailerConfigRead {
	public String getServerIP();
	public int getServerPort();
	public String getServerUser();
	public String getServerPassword();
}
