/*
 * Builds a mail step by step: recipients and attachments are added or cleared, then the subject
 * and bodies are set. The mail is then either sent or only written to an .eml file.
 */
package BraviRa.MailSender;

import java.io.File;

public interface ISITMailerMailSender {
	public void attachmentClear();
	public void attachmentAdd(File FILE);
	public void toAdd(String MAIL);
	public void toClear();
	public void ccAdd(String MAIL);
	public void ccClear();
	public void bccAdd(String MAIL);
	public void bccClear();
	public void subjectSet(String SUBJECT);
	public void messageTextSet(String MESSAGE_TXT);
	public void messageHTMLSet(String MESSAGE_HTML);
	public File mail_send();
	public File mail_createFile();
 }
