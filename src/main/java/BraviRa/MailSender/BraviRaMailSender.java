/*
 * Assembles a MIME mail from state collected through setter and add methods. It can either send
 * that mail over SMTP or only save it as a temporary .eml file. The recipient lists, subject,
 * bodies and attachments live in fields and persist across calls until the matching clear method
 * empties them. Both mail_send and mail_createFile read the public ISITMailerConfigRead field,
 * which must be assigned beforehand. Both methods build the same structure: a mixed multipart
 * holding one alternative part (plain text, then HTML) followed by each attachment. Both return
 * the written file, or null on any exception.
 */
package BraviRa.MailSender;

import BraviRa.Config.ISITMailerConfigRead;

import GalleZa.GalleZa_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class BraviRaMailSender extends GalleZa_2 implements
		ISITMailerMailSender {
	
	//Mail
	private Vector<File> MAIL_ATTACHMENTS=new Vector<File>();
	/**
	 * Subject and bodies start empty and keep their value until a setter replaces them; both body
	 * parts are always included, even when empty.
	 */
	private String MAIL_MESSAGE_TEXT="";
	private String MAIL_MESSAGE_HTML="";
	private String MAIL_SUBJECT="";
	/**
	 * Recipient lists accumulate and may contain duplicates; neither mail_send nor mail_createFile
	 * clears them.
	 */
	private Vector<String> MAIL_RECEIVER=new Vector<String>();
	private Vector<String> MAIL_RECEIVER_CC=new Vector<String>();
	private Vector<String> MAIL_RECEIVER_BCC=new Vector<String>();

	//Holen der Configurationsklasse
	public ISITMailerConfigRead ISITMailerConfigRead=null;
	
	
	/**
	 * Requires ISITMailerConfigRead to be set; if it is null, the resulting NullPointerException
	 * is caught and null is returned.
	 */
	public File mail_send(){ 
	    try{
	        Properties props = new Properties();
	        //email setup for smtp
	        props.put("mail.smtp.host", this.ISITMailerConfigRead.getServerIP());
	        // The host passed to connect below, not this session property, decides where the
	        // message is sent.
	        Session session = Session.getDefaultInstance(props);
	        MimeMessage message = new MimeMessage(session);
	        //Impostazioni to
	        InternetAddress[] toInternetAddress=new InternetAddress[MAIL_RECEIVER.size()];
	        int h=0;
	        for(String ADDRESS:MAIL_RECEIVER){
	        	// An unparsable address throws AddressException, which jumps to the outer catch so
	        	// nothing is sent.
	        	toInternetAddress[h]=new InternetAddress(ADDRESS);
	        	h++;
	        }
	        
	        
	        message.addRecipients(Message.RecipientType.TO, toInternetAddress );

	        //Impostazioni zu cc
	        InternetAddress[] CCInternetAddress=new InternetAddress[MAIL_RECEIVER_CC.size()];
	        h=0;
	        for(String ADDRESS:MAIL_RECEIVER_CC){
	        	CCInternetAddress[h]=new InternetAddress(ADDRESS);
	        	h++;
	        }
	        message.addRecipients(Message.RecipientType.CC, CCInternetAddress );

	        //Impostazioni zu bcc
	        InternetAddress[] BCCInternetAddress=new InternetAddress[MAIL_RECEIVER_BCC.size()];
	        h=0;
	        for(String ADDRESS:MAIL_RECEIVER_BCC){
	        	BCCInternetAddress[h]=new InternetAddress(ADDRESS);
	        	h++;
	        }
	        message.addRecipients(Message.RecipientType.BCC, BCCInternetAddress );
	        
	        
	        //Origin settings
	        message.setFrom(new InternetAddress(this.ISITMailerConfigRead.getServerUser()));

	        //Impostazionr zu subject
	        message.setSubject(this.MAIL_SUBJECT);
	        
	        //Message schreiben
	        MimeMultipart content = new MimeMultipart("mixed");
	        // The outer "mixed" part carries the body plus attachments, and the inner
	        // "alternative" part offers the same content as text or HTML.
	        MimeMultipart contentAlternative = new MimeMultipart("alternative");
	        
	        //Mail als Text erstellen
	        MimeBodyPart MimeBodyPartText = new MimeBodyPart();
	        MimeBodyPartText.setText(this.MAIL_MESSAGE_TEXT);
	        MimeBodyPartText.setHeader("MIME-Version", "1.0");
	        MimeBodyPartText.setHeader("Content-Type", "text/plain");
	        contentAlternative.addBodyPart(MimeBodyPartText);
	        
	        //Mail als HTML erstellen
	        MimeBodyPart MimeBodyPartHTML = new MimeBodyPart();
	        MimeBodyPartHTML.setContent(this.MAIL_MESSAGE_HTML,"text/html");
	        MimeBodyPartHTML.setHeader("MIME-Version", "1.0");
	        MimeBodyPartHTML.setHeader("Content-Type", "text/html");
	        // HTML is added after plain text because mail readers show the last alternative they
	        // support.
	        contentAlternative.addBodyPart(MimeBodyPartHTML);
	        
	        
	        //Text- und HTML-Teil als Alternative einbinden
	        MimeBodyPart MimeBodyPartAlternative = new MimeBodyPart();
	        // The alternative multipart is wrapped in its own body part so the attachments can sit
	        // beside it inside the mixed multipart.
	        MimeBodyPartAlternative.setContent(contentAlternative);
	        content.addBodyPart(MimeBodyPartAlternative);
	        
	        //Anhänge einbinden
	        for(File FILE:this.MAIL_ATTACHMENTS){
	        	//Datei als Anhang
		        MimeBodyPart MimeBodyPartAttachment = new MimeBodyPart();
			    // FileDataSource reads the file only when the message is written out, so a file
			    // deleted after attachmentAdd makes the send fail and return null.
			    DataHandler handler = new DataHandler(new FileDataSource(FILE));
			    MimeBodyPartAttachment.setDataHandler(handler); 
			    MimeBodyPartAttachment.setFileName(FILE.getName());

			    MimeBodyPartAttachment.setHeader("MIME-Version", "1.0");
			    // The type is guessed from the file name extension; unknown extensions get
			    // application/octet-stream.
			    MimeBodyPartAttachment.setHeader("Content-Type", new MimetypesFileTypeMap().getContentType(FILE));
			    content.addBodyPart(MimeBodyPartAttachment);
	        }

	        
	        //Header der Message definieren
	        message.setContent(content);
	        message.setHeader("MIME-Version", "1.0");
	        // Copies the multipart's content type, including its generated boundary, so the
	        // top-level header matches the part separators.
	        message.setHeader("Content-Type", content.getContentType());
	        message.setHeader("X-Mailer", "SIT JavaMailer 1.0");
	        message.setSentDate(new Date());

	        Transport transport = session.getTransport("smtp");
	        // A connection or login failure lands in the outer catch before anything is sent, and
	        // no file is written.
	        transport.connect(this.ISITMailerConfigRead.getServerIP(), this.ISITMailerConfigRead.getServerPort(), this.ISITMailerConfigRead.getServerUser(), this.ISITMailerConfigRead.getServerPassword() );
	        try{
	            message.saveChanges(); 
	            // getAllRecipients merges the TO, CC and BCC lists, so BCC addresses also receive
	            // the message.
	            transport.sendMessage(message, message.getAllRecipients());
	        }
	        finally{
	            // Closes the connection even when sending throws; the exception still reaches the
	            // outer catch.
	            transport.close();
	        }
	        
	        //Erzeugte Mail als temporäre Datei speichern
	        File email_file = File.createTempFile(formatDBDateFromCalendar(Calendar.getInstance()) +"_easy_travel_",".eml");
	        // The file is removed when the JVM exits normally, so callers must copy it if they
	        // need it longer.
	        email_file.deleteOnExit();  
	        try(FileOutputStream email_out = new FileOutputStream(email_file)){
	            message.writeTo(email_out);
	        }
	        
	        System.out.println("Mail sent");
	        return email_file;
	    }
	    catch(Exception e){
	        // Every failure is reduced to a printed message and a null return; callers must check
	        // for null.
	        System.out.println(e.getMessage());
	        return null;
	    }
	}	
	
	/**
	 * Builds the same message as mail_send but opens no connection; only the host and user from
	 * the configuration are read.
	 */
	public File mail_createFile(){ 
	    try{
	        Properties props = new Properties();
	        //email setup for smtp
	        props.put("mail.smtp.host", this.ISITMailerConfigRead.getServerIP());
	        Session session = Session.getDefaultInstance(props);
	        MimeMessage message = new MimeMessage(session);
	        //Impostazioni to
	        InternetAddress[] toInternetAddress=new InternetAddress[MAIL_RECEIVER.size()];
	        int h=0;
	        for(String ADDRESS:MAIL_RECEIVER){
	        	toInternetAddress[h]=new InternetAddress(ADDRESS);
	        	h++;
	        }
	        message.addRecipients(Message.RecipientType.TO, toInternetAddress );

	        //Impostazioni zu cc
	        InternetAddress[] CCInternetAddress=new InternetAddress[MAIL_RECEIVER_CC.size()];
	        h=0;
	        for(String ADDRESS:MAIL_RECEIVER_CC){
	        	CCInternetAddress[h]=new InternetAddress(ADDRESS);
	        	h++;
	        }
	        message.addRecipients(Message.RecipientType.CC, CCInternetAddress );

	        //Impostazioni zu bcc
	        InternetAddress[] BCCInternetAddress=new InternetAddress[MAIL_RECEIVER_BCC.size()];
	        h=0;
	        for(String ADDRESS:MAIL_RECEIVER_BCC){
	        	BCCInternetAddress[h]=new InternetAddress(ADDRESS);
	        	h++;
	        }
	        message.addRecipients(Message.RecipientType.BCC, BCCInternetAddress );
	        
	        
	        //Origin settings
	        message.setFrom(new InternetAddress(this.ISITMailerConfigRead.getServerUser()));

	        //Impostazionr zu subject
	        message.setSubject(this.MAIL_SUBJECT);
	        
	        //Message schreiben
	        MimeMultipart content = new MimeMultipart("mixed");
	        MimeMultipart contentAlternative = new MimeMultipart("alternative");
	        
	        //Mail als Text erstellen
	        MimeBodyPart MimeBodyPartText = new MimeBodyPart();
	        MimeBodyPartText.setText(this.MAIL_MESSAGE_TEXT);
	        MimeBodyPartText.setHeader("MIME-Version", "1.0");
	        MimeBodyPartText.setHeader("Content-Type", "text/plain");
	        contentAlternative.addBodyPart(MimeBodyPartText);
	        
	        //Mail als HTML erstellen
	        MimeBodyPart MimeBodyPartHTML = new MimeBodyPart();
	        MimeBodyPartHTML.setContent(this.MAIL_MESSAGE_HTML,"text/html");
	        MimeBodyPartHTML.setHeader("MIME-Version", "1.0");
	        MimeBodyPartHTML.setHeader("Content-Type", "text/html");
	        contentAlternative.addBodyPart(MimeBodyPartHTML);
	        
	        
	        //Text- und HTML-Teil als Alternative einbinden
	        MimeBodyPart MimeBodyPartAlternative = new MimeBodyPart();
	        MimeBodyPartAlternative.setContent(contentAlternative);
	        content.addBodyPart(MimeBodyPartAlternative);
	        
	        //Anhänge einbinden
	        for(File FILE:this.MAIL_ATTACHMENTS){
	        	//Datei als Anhang
		        MimeBodyPart MimeBodyPartAttachment = new MimeBodyPart();
			    DataHandler handler = new DataHandler(new FileDataSource(FILE));
			    MimeBodyPartAttachment.setDataHandler(handler); 
			    MimeBodyPartAttachment.setFileName(FILE.getName());

			    MimeBodyPartAttachment.setHeader("MIME-Version", "1.0");
			    MimeBodyPartAttachment.setHeader("Content-Type", new MimetypesFileTypeMap().getContentType(FILE));
			    content.addBodyPart(MimeBodyPartAttachment);
	        }

	        
	        //Header der Message definieren
	        message.setContent(content);
	        message.setHeader("MIME-Version", "1.0");
	        message.setHeader("Content-Type", content.getContentType());
	        message.setHeader("X-Mailer", "SIT JavaMailer 1.0");
	        message.setSentDate(new Date());

	        // Without a send, this call updates the message headers before writeTo serializes
	        // them.
	        message.saveChanges(); 
	        
	        //Erzeugte Mail als temporäre Datei speichern
	        File email_file = File.createTempFile(formatDBDateFromCalendar(Calendar.getInstance()) +"_easy_travel_",".eml");
	        email_file.deleteOnExit();  
	        try(FileOutputStream email_out = new FileOutputStream(email_file)){
	            message.writeTo(email_out);
	        }
	        
	        System.out.println("Mail sent");
	        return email_file;
	    }
	    catch(Exception e){
	        System.out.println(e.getMessage());
	        return null;
	    }
	}	
	
	
	/**
	 * Formats a Calendar as year-month-day with a two-digit month and day; a null argument means
	 * the current time.
	 */
	private String formatDBDateFromCalendar(Calendar date) {

			String sday = "";
			String smonth = "";
			String syear = "";

			if (date == null) {
				date = Calendar.getInstance();
			}

			sday = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
			smonth = String.valueOf(date.get(Calendar.MONTH) + 1); // Month is
																	// from zero
																	// to
																	// eleven
			syear = String.valueOf(date.get(Calendar.YEAR));

			// Single digits are padded: day 7 becomes "07", month index 10 becomes "11" and stays
			// unpadded.
			if (sday.length() == 1) {
				sday = "0" + sday;
			}

			if (smonth.length() == 1) {
				smonth = "0" + smonth;
			}

			return syear + "-" + smonth + "-" + sday;

		}
	
	/**
	 * Null arguments and paths that are not regular files (missing files or directories) are
	 * silently ignored; the same file added twice is attached twice.
	 */
	@Override
	public void attachmentAdd(File FILE) {
		if(FILE==null){return ;}
		if(!FILE.isFile()){return;}
		this.MAIL_ATTACHMENTS.add(FILE);
		
	}

	@Override
	public void attachmentClear() {
		// Only empties the list; the files themselves are untouched.
		this.MAIL_ATTACHMENTS.clear();
		
	}

	/**
	 * Addresses failing the pattern are dropped without notice; a null argument throws
	 * NullPointerException from the matcher.
	 */
	@Override
	public void bccAdd(String MAIL) {
		if (!(Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$").matcher(MAIL).matches()))
		{
				return;
		}
		
		this.MAIL_RECEIVER_BCC.add(MAIL);
		
	}

	@Override
	public void bccClear() {
		this.MAIL_RECEIVER_BCC.clear();
		
	}

	@Override
	public void ccAdd(String MAIL) {
		// Same validation as bccAdd, also silent on rejection.
		if (!(Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$").matcher(MAIL).matches()))
		{
				return;
		}
		
		this.MAIL_RECEIVER_CC.add(MAIL);
		
	}

	@Override
	public void ccClear() {
		this.MAIL_RECEIVER_CC.clear();
		
	}

	@Override
	public void messageHTMLSet(String MESSAGE_HTML) {
		// Null keeps the previous body; otherwise the text is stored trimmed.
		if(MESSAGE_HTML==null){return ;}
		this.MAIL_MESSAGE_HTML=MESSAGE_HTML.trim();		
	}

	@Override
	public void messageTextSet(String MESSAGE_TEXT) {
		if(MESSAGE_TEXT==null){return ;}
		this.MAIL_MESSAGE_TEXT=MESSAGE_TEXT.trim();
		
	}

	@Override
	public void subjectSet(String SUBJECT) {
		// Null leaves the previous subject in place.
		if(SUBJECT==null){return ;}
		this.MAIL_SUBJECT=SUBJECT.trim();		
	}

	@Override
	public void toAdd(String MAIL) {
		// Unlike ccAdd and bccAdd, this rejection prints a notice.
		if (!(Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$").matcher(MAIL).matches()))
		{
				System.out.println("Mail-Format not valid");
				return;
		}
		
		this.MAIL_RECEIVER.add(MAIL);
		
	}

	@Override
	public void toClear() {
		// Clears only the TO list; the CC and BCC lists keep their entries.
		this.MAIL_RECEIVER.clear();
		
	}
}
