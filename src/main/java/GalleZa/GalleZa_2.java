/*
 * Wraps a mail sender and a server config behind the ISITMailerComponent calls, which are simple
 * forwards to two interface-typed fields. The constructor builds one BraviRaConfig and hands it
 * both to the BraviRaMailSender, as its ISITMailerConfigRead, and to this object's writer field,
 * so both sides share one config instance. The fields are filled by reflective bind, which must
 * run before any forwarding call, or that call throws NullPointerException.
 */
package GalleZa;

import BraviRa.Config.ISITMailerConfigRead;
import BraviRa.Config.ISITMailerConfigWrite;
import BraviRa.Config.BraviRaConfig;
import BraviRa.MailSender.ISITMailerMailSender;
import BraviRa.MailSender.BraviRaMailSender;

import java.io.File;
import java.lang.reflect.Field;

public class GalleZa_2 implements ISITMailerComponent{

	
	/**
	 * Public because bind finds targets through getFields(), which returns only public fields.
	 */
	public ISITMailerMailSender ISITMailerMailSender = null;
	
	public ISITMailerConfigWrite ISITMailerConfigWrite = null;
	
	public GalleZa_2() 
	{
		// subclasses do their own wiring; only this exact class binds the defaults
		if(this.getClass().getSimpleName().equals(GalleZa_2.class.getSimpleName()))
		{
			this.init();
		}
	}
	
	private void init()
	{
		BraviRaMailSender mailSender = new BraviRaMailSender();
		
		BraviRaConfig config = new BraviRaConfig();
		
		// The sender gets its config reader before it is bound here.
		mailSender.bind(ISITMailerConfigRead.class.getSimpleName(), config);
		
		this.bind(ISITMailerMailSender.class.getSimpleName(), mailSender);
		
		this.bind(ISITMailerConfigWrite.class.getSimpleName(), config);
		
	}
	
	// assigns Impl to every public interface-typed field whose type has the given simple name and is implemented by Impl
	public void bind(String simpleName, Object Impl) 
	{
	
		// getInterfaces lists only interfaces declared directly by Impl's own class, not those
		// inherited from superclasses.
		Class<?>[] IFS = Impl.getClass().getInterfaces();
		
		for(Field GetField : this.getClass().getFields())
		{
			if(GetField.getType().isInterface())
			{
				String GetFieldSimpleName = "";
				
				try
				{
					// The simple name comes from the last dotted segment of the full name:
					// "BraviRa.MailSender.ISITMailerMailSender" gives "ISITMailerMailSender".
					String[] GetField_SplitNames = GetField.getType().getName().split("\\.");
					GetFieldSimpleName = GetField_SplitNames[GetField_SplitNames.length-1];
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			
				if(GetFieldSimpleName.equals(simpleName))
				{
					for( int i = 0 ; i < IFS.length ; i++ )
					{
						if(GetField.getType().equals(IFS[i]))
						{
							try
							{
								GetField.set(this,Impl);
								System.out.println("Implementation bound - Interface: " + simpleName + " Impl: " + Impl.getClass().getName());
								// Stops checking Impl's interfaces for this field; the outer loop
								// still visits later fields, so each matching field is set.
								break;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								break;
							}
						}
					}
				}
			}
		}
		
	}
	
	
	public void config_serverSet(String host, int port, String username, String password)
	{
		// Requires the writer to be bound, which in a subclass is its own job.
		this.ISITMailerConfigWrite.setServer(host, port, username, password);
	}
	
	public void mail_attachmentAdd(File filepath)
	{
		this.ISITMailerMailSender.attachmentAdd(filepath);
	}
	
    public void mail_attachmentClear()
	{
		this.ISITMailerMailSender.attachmentClear();
	}
	
	public void mail_subjectSet(String subject)
	{
		this.ISITMailerMailSender.subjectSet(subject);
	}
	
	public void mail_messageHTMLSet(String html)
	{
		this.ISITMailerMailSender.messageHTMLSet(html);
	}
	
	public void mail_messageTextSet(String text)
	{
		this.ISITMailerMailSender.messageTextSet(text);
	}
	
	public File mail_send()
	{
		return this.ISITMailerMailSender.mail_send();
	}
	
	public File mail_createFile()
	{
		return this.ISITMailerMailSender.mail_createFile();
	}
	
	public void mail_bccAdd(String email)
	{
		this.ISITMailerMailSender.bccAdd(email);
	}
	
  public void mail_bccClear()
	{
		this.ISITMailerMailSender.bccClear();
	}
	
  public void mail_ccAdd(String email)
	{
		this.ISITMailerMailSender.ccAdd(email);
	}
	
  public void mail_ccClear()
	{
		this.ISITMailerMailSender.ccClear();
	}
	
	
	public void mail_toAdd(String email)
	{
		this.ISITMailerMailSender.toAdd(email);
	}
	
  public void mail_toClear()
	{
		this.ISITMailerMailSender.toClear();
	}
	
	
	
}
