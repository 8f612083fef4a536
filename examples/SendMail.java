/*
 * Command-line example that configures a GalleZa_2 mailer from its arguments, adds one recipient,
 * a fixed subject, text and HTML bodies and any attachments, then sends and prints the path of the
 * returned .eml file.
 */
import GalleZa.GalleZa_2;

import java.io.File;

/**
 * Sends one mail through GalleZa_2.
 * Arguments: host port user password recipient [attachment ...]
 */
public class SendMail {

	public static void main(String[] args)
	{
		// Fewer than five arguments exits with status 2 before any mailer is built.
		if(args.length < 5)
		{
			System.out.println("usage: SendMail host port user password recipient [attachment ...]");
			System.exit(2);
		}
		
		GalleZa_2 mailer = new GalleZa_2();
		// A non-numeric port makes parseInt throw before anything is sent.
		mailer.config_serverSet(args[0], Integer.parseInt(args[1]), args[2], args[3]);
		mailer.mail_toAdd(args[4]);
		mailer.mail_subjectSet("Example mail");
		mailer.mail_messageTextSet("Hello, this is the text part.");
		mailer.mail_messageHTMLSet("<p>Hello, this is the <b>HTML</b> part.</p>");
		for(int i = 5 ; i < args.length ; i++)
		{
			mailer.mail_attachmentAdd(new File(args[i]));
		}
		
		File eml = mailer.mail_send();
		// A null result means the send failed, reported with exit status 1.
		if(eml == null)
		{
			System.out.println("Sending failed");
			System.exit(1);
		}
		System.out.println("Sent; .eml written to " + eml.getAbsolutePath());
	}
}
