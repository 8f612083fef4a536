package GalleZa;

import java.io.File;

/**
 * Implemented by GalleZa_2, which forwards each mail_ method to a bound sender and
 * config_serverSet to a bound config writer.
 */
public interface ISITMailerComponent {
	
	public void config_serverSet(String host, int port, String username, String password);
	
    public void mail_attachmentClear();
	
	public void mail_attachmentAdd(File filepath);
	
	public void mail_subjectSet(String subject);
	
	public void mail_messageHTMLSet(String html);
	
	public void mail_messageTextSet(String text);

	
	public void mail_toAdd(String email);
	
  public void mail_toClear();
	
  public void mail_ccAdd(String email);
	
  public void mail_ccClear();
	
  public void mail_bccAdd(String email);
	
  public void mail_bccClear();
	
  public File mail_send();

	public File mail_createFile();
	

  }
