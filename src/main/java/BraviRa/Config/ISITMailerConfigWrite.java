/*
 * Stores all four SMTP connection values in a single call.
 */
package BraviRa.Config;

public interface ISITMailerConfigWrite {
	public void setServer(String IP,int PORT,String SERVER_USER,String SERVER_PASSWORD);
}
