/*
 * Tests GalleZa_2 against an in-process GreenMail SMTP server on a dynamic port, with attachment
 * files in a per-test temporary folder. Each test builds a mailer through mailerFor and fills in
 * recipients, subject, bodies and attachments. It then either sends or only writes the .eml, and
 * parses the returned file back with JavaMail to check headers and MIME structure. The expected
 * layout is a top-level multipart whose first part is a multipart/alternative holding text then
 * HTML, followed by one part per attachment. Failure cases point the mailer at a port with no
 * listener.
 */
package GalleZa;

import static org.junit.Assert.*;

import BraviRa.Config.BraviRaConfig;
import BraviRa.MailSender.BraviRaMailSender;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GalleZa_2Test {

	/**
	 * The rule is an instance field, so each test gets a fresh server and received-message counts
	 * start at zero.
	 */
	@Rule
	public GreenMailRule server = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String USER = "sender@example.com";

	/**
	 * Registers USER as both address and login with password "secret", the only credentials the
	 * server accepts.
	 */
	@Before
	public void addServerUser()
	{
		server.setUser(USER, USER, "secret");
	}

	private GalleZa_2 mailerFor(int port, String password)
	{
		GalleZa_2 mailer = new GalleZa_2();
		mailer.config_serverSet("127.0.0.1", port, USER, password);
		return mailer;
	}

	/**
	 * Binding port 0 lets the OS pick a free port, and the socket closes on leaving the try, so
	 * nothing listens there afterwards.
	 */
	private static int closedPort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * The session is used only for parsing, so an empty Properties is enough.
	 */
	private static MimeMessage read(File eml) throws Exception
	{
		try (FileInputStream in = new FileInputStream(eml))
		{
			return new MimeMessage(Session.getInstance(new Properties()), in);
		}
	}

	private static Multipart parts(MimeMessage message) throws Exception
	{
		return (Multipart) message.getContent();
	}

	/**
	 * Body part 0 of the top-level multipart is itself the multipart/alternative, with text at
	 * index 0 and HTML at index 1.
	 */
	private static Multipart alternative(MimeMessage message) throws Exception
	{
		return (Multipart) parts(message).getBodyPart(0).getContent();
	}

	/**
	 * Walks this process's open descriptors under /proc/self/fd, which exists on Linux, and
	 * reports whether any links to exactly this file's path; it is used to check that the mailer
	 * closed its .eml stream.
	 */
	private static boolean isOpen(File file) throws Exception
	{
		try (DirectoryStream<Path> handles = Files.newDirectoryStream(Paths.get("/proc/self/fd")))
		{
			for (Path handle : handles)
			{
				if (Files.isSymbolicLink(handle) && Files.readSymbolicLink(handle).equals(file.toPath()))
				{
					return true;
				}
			}
		}
		return false;
	}

	private File attachment(String name, String text) throws Exception
	{
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void sendDeliversToEveryRecipientAndReturnsTheEml() throws Exception
	{
		GalleZa_2 mailer = mailerFor(server.getSmtp().getPort(), "secret");
		mailer.mail_toAdd("to@to.org");
		mailer.mail_ccAdd("cc@cc.org");
		mailer.mail_bccAdd("bcc@bcc.org");
		mailer.mail_subjectSet("  Report  ");
		mailer.mail_messageTextSet("plain body");
		mailer.mail_messageHTMLSet("<b>html body</b>");
		mailer.mail_attachmentAdd(attachment("data.txt", "attached text"));

		File eml = mailer.mail_send();

		assertNotNull(eml);
		assertFalse(isOpen(eml));
		// Each of To, Cc and Bcc must end up with exactly one message in its own inbox.
		for (String address : new String[] {"to@to.org", "cc@cc.org", "bcc@bcc.org"})
		{
			GreenMailUser user = server.getUserManager().getUserByEmail(address);
			assertEquals(address, 1, server.getManagers().getImapHostManager().getInbox(user).getMessageCount());
		}
		// The sender address is expected to be USER, which was passed as the user argument.
		assertEquals(new InternetAddress(USER), server.getReceivedMessages()[0].getFrom()[0]);
		MimeMessage written = read(eml);
		// The subject was set as "  Report  " and must come back trimmed.
		assertEquals("Report", written.getSubject());
		// The saved .eml is expected to still list the Bcc recipient alongside To and Cc.
		for (RecipientType type : new RecipientType[] {RecipientType.TO, RecipientType.CC, RecipientType.BCC})
		{
			assertEquals(type.toString(), 1, written.getRecipients(type).length);
		}
		Multipart alternative = alternative(written);
		assertTrue(alternative.getContentType().startsWith("multipart/alternative"));
		assertEquals("plain body", alternative.getBodyPart(0).getContent());
		assertTrue(alternative.getBodyPart(1).isMimeType("text/html"));
		assertEquals("<b>html body</b>", alternative.getBodyPart(1).getContent());
		// Index 1 is the first attachment, after the alternative part.
		BodyPart attached = parts(written).getBodyPart(1);
		assertEquals("data.txt", attached.getFileName());
		assertEquals("attached text", attached.getContent());
	}

	@Test
	public void sendGivesNullOnRefusedConnectionWrongPasswordOrNoRecipient() throws Exception
	{
		// Three failure modes must each yield null rather than throw: no listener, a rejected
		// password, and a mailer with no recipient.
		GalleZa_2 refused = mailerFor(closedPort(), "secret");
		refused.mail_toAdd("to@to.org");
		assertNull(refused.mail_send());

		GalleZa_2 wrongPassword = mailerFor(server.getSmtp().getPort(), "wrong");
		wrongPassword.mail_toAdd("to@to.org");
		assertNull(wrongPassword.mail_send());

		assertNull(mailerFor(server.getSmtp().getPort(), "secret").mail_send());
		// Confirms that none of the three attempts delivered anything.
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	public void createFileWritesTheEmlWithoutAServer() throws Exception
	{
		// A closed port and an empty password show that mail_createFile needs no server
		// connection.
		GalleZa_2 mailer = mailerFor(closedPort(), "");
		mailer.mail_toAdd("to@to.org");
		mailer.mail_subjectSet("Offline");
		mailer.mail_messageTextSet("kept on disk");

		File eml = mailer.mail_createFile();

		assertFalse(isOpen(eml));
		MimeMessage written = read(eml);
		assertEquals("Offline", written.getSubject());
		assertEquals(new InternetAddress("to@to.org"), written.getRecipients(RecipientType.TO)[0]);
		Multipart alternative = alternative(written);
		assertEquals("kept on disk", alternative.getBodyPart(0).getContent());
	}

	@Test
	public void recipientsFailingThePatternAreDroppedAndClearEmptiesTheLists() throws Exception
	{
		GalleZa_2 mailer = mailerFor(closedPort(), "");
		// Each address is offered to all three lists and must be dropped: one has no @, one has no
		// dot after the @, and one has a space before the @.
		for (String address : new String[] {"no-at-sign.org", "a@b", "a b@c.org"})
		{
			mailer.mail_toAdd(address);
			mailer.mail_ccAdd(address);
			mailer.mail_bccAdd(address);
		}
		mailer.mail_toAdd("to@to.org");
		mailer.mail_ccAdd("cc@cc.org");
		// Longer top-level domains such as travel and museum must pass, giving two To and two Cc
		// entries.
		mailer.mail_toAdd("to@example.travel");
		mailer.mail_ccAdd("cc@example.museum");

		MimeMessage written = read(mailer.mail_createFile());
		assertEquals(2, written.getRecipients(RecipientType.TO).length);
		assertEquals(2, written.getRecipients(RecipientType.CC).length);
		// Every Bcc candidate was rejected, so no Bcc header is written at all.
		assertNull(written.getRecipients(RecipientType.BCC));

		// A Bcc is added before the clears so bccClear is shown to remove it too; with all three
		// lists empty the file has no recipient headers.
		mailer.mail_bccAdd("bcc@bcc.org");
		mailer.mail_toClear();
		mailer.mail_ccClear();
		mailer.mail_bccClear();
		assertNull(read(mailer.mail_createFile()).getAllRecipients());
	}

	@Test
	public void nullSubjectOrBodyKeepsThePreviousValueOthersAreTrimmed() throws Exception
	{
		GalleZa_2 mailer = mailerFor(closedPort(), "");
		mailer.mail_subjectSet(" first ");
		mailer.mail_messageTextSet("\ttext\n");
		mailer.mail_messageHTMLSet(" <p>html</p> ");
		// Null setters must leave the earlier values in place, and those values appear trimmed,
		// e.g. "\ttext\n" becomes "text".
		mailer.mail_subjectSet(null);
		mailer.mail_messageTextSet(null);
		mailer.mail_messageHTMLSet(null);

		File eml = mailer.mail_createFile();
		// Inspects the raw header line so that spaces kept in the written header are caught; the
		// leading \n anchors it to a line start and \r\n matches MIME line ends.
		assertTrue(new String(Files.readAllBytes(eml.toPath()), "UTF-8").contains("\nSubject: first\r\n"));
		MimeMessage written = read(eml);
		Multipart alternative = alternative(written);
		assertEquals("text", alternative.getBodyPart(0).getContent());
		assertEquals("<p>html</p>", alternative.getBodyPart(1).getContent());
	}

	@Test
	public void attachmentsOnlyTakeExistingFilesAndClearEmptiesTheList() throws Exception
	{
		GalleZa_2 mailer = mailerFor(closedPort(), "");
		// Null, a nonexistent path and a directory must all be ignored, so only kept.txt is
		// attached and the message has two parts.
		mailer.mail_attachmentAdd(null);
		mailer.mail_attachmentAdd(new File(folder.getRoot(), "missing.txt"));
		mailer.mail_attachmentAdd(folder.newFolder("dir"));
		mailer.mail_attachmentAdd(attachment("kept.txt", "kept"));

		Multipart written = parts(read(mailer.mail_createFile()));
		assertEquals(2, written.getCount());
		assertEquals("kept.txt", written.getBodyPart(1).getFileName());

		mailer.mail_attachmentClear();
		// After clearing, only the alternative part remains.
		assertEquals(1, parts(read(mailer.mail_createFile())).getCount());
	}

	/**
	 * An empty subclass, used below to show that it starts without the sender and config that a
	 * plain GalleZa_2 works with.
	 */
	public static class OwnMailer extends GalleZa_2 {}

	@Test
	public void subclassSendsOnlyAfterBindingItsOwnSenderAndConfig() throws Exception
	{
		OwnMailer mailer = new OwnMailer();
		try
		{
			// Sending before any bind is expected to fail with NullPointerException.
			mailer.mail_send();
			fail("a subclass must get no default sender");
		}
		catch (NullPointerException expected)
		{
		}

		// The sender and the mailer are bound to the same config object under different keys, so
		// both share the settings given to config_serverSet.
		BraviRaMailSender sender = new BraviRaMailSender();
		BraviRaConfig config = new BraviRaConfig();
		sender.bind("ISITMailerConfigRead", config);
		mailer.bind("ISITMailerMailSender", sender);
		mailer.bind("ISITMailerConfigWrite", config);
		mailer.config_serverSet("127.0.0.1", server.getSmtp().getPort(), USER, "secret");
		mailer.mail_toAdd("to@to.org");

		assertNotNull(mailer.mail_send());
		assertEquals(1, server.getReceivedMessages().length);
	}
}
