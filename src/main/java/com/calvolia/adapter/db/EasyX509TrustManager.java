/*
 * Wraps the first X509 trust manager that the default TrustManagerFactory builds from a given key
 * store, and hands client checks and accepted issuers to it. Server checks go through a fallback:
 * when the check throws, the error is logged and the outcome depends on the current app's
 * serverTrustEnabled flag and on the HTTP request running on the current thread. That request is
 * found by reading the current thread's target field. The wrapped manager also serves as the lock
 * that a confirmation dialog's buttons use to wake the checking thread.
 */
package com.calvolia.adapter.db;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.TextElement;
import com.calvolia.lcdui.UiManager;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.request.HttpRequest2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager {

	/**
	 * When null, client checks accept any chain and getAcceptedIssuers returns null.
	 */
	private X509TrustManager trustManager = null;
	private String name = "EasyX509TrustManager";

	public EasyX509TrustManager(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyStoreException {

		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		TrustManager[] trustmanagers = factory.getTrustManagers();
		// Only the first manager is kept, cast to X509TrustManager; an empty result is reported as
		// NoSuchAlgorithmException.
		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		this.trustManager = (X509TrustManager) trustmanagers[0];

	}

	public void checkClientTrusted(X509Certificate[] cert, String authType)
			throws CertificateException {
		if (this.trustManager != null) {
			this.trustManager.checkClientTrusted(cert, authType);
		}

	}

	/*
	 * Checks the server's certificate; if the check fails, the user is asked
	 * or the request is flagged (rejected when there is no request to flag)
	 * instead of rejecting the certificate.
	 */

public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException
  {
   HttpRequest2 request = null;
   boolean isAsync = false;
   try
    {
     isAsync = false;
     // Any return inside this try accepts the chain; only an exception thrown here reaches the
     // code after the catch.
     isAsync = AppManager.currentApp != null ? AppManager.currentApp.serverTrustEnabled : false;
     if(isAsync)
      {
       if(this.trustManager != null)
        {
         this.trustManager.checkServerTrusted(cert, authType);
         return ;
        }
       // Reached only without a wrapped manager, so each certificate is judged just by its
       // validity dates.
       if( cert != null && cert.length > 0)
        {
         for ( int i=0,n = cert.length;i < n; i++ )
          {
           cert[i].checkValidity();
          }
        }
       return ;
      }
     else if( cert != null )
      {
       // With the flag off, a non-null chain is checked only for validity dates and the wrapped
       // manager is not consulted.
       for ( int i=0,n = cert.length;i < n; i++ )
        {
         cert[i].checkValidity();
        }
       return ;
      }
     else
      {
       if(this.trustManager != null)
        {
         this.trustManager.checkServerTrusted(cert, authType);
        }
       return ;
      }
    }
   catch (Exception e)
    {
		// The exception is swallowed, so control falls through to the request-based handling
		// below.
		e.printStackTrace();  
    }
   
   Thread currentThread = Thread.currentThread();
   // Any thread target other than HttpWork leaves request null.
   Object target = PlatformUtil2.getFieldValue(Thread.class,currentThread,"target");
   if(target instanceof NetworkHttpHandler.HttpWork)
    {
     request = ((NetworkHttpHandler.HttpWork)target).requestData; 
     // The dialog is used only when the flag was on and the request is not keep-alive; for
     // example, with the flag on and a keep-alive request, the result is false and the else branch
     // below runs.
     isAsync = isAsync & !request.isKeepAlive();
    }
   else
    {
     request = null;
    }  
   if ( isAsync )
    {
     // ask the user and block until one of the buttons is clicked
     synchronized ( this.trustManager )
      {
       // The lock is held while the dialog is shown; wait releases it so a button handler can
       // enter and call notify.
       final MessageBox dialog = new MessageBox(1);
       TextElement okText = new TextElement(Strings.okLabel);
       final HttpRequest2 param1 = request;
       okText.bindHandler(new ClickListener()
      	 {
      
      	  public void componentClick(Component component, int fX, int fY, int id)
      	   {
      	    synchronized ( trustManager )
      	     {
      	      dialog.hide();
      	      dialog.setDialogTitle(null);
      	      dialog.setText(null);
      	      trustManager.notify();
      	      // Only OK flags the request; either button wakes the waiting thread, after which the
      	      // method returns without throwing.
      	      if(param1 != null)
      	       {
      		     param1.setAsync(true);
      	       } 
      	     }
      	   }	
      	}	  
       );
       TextElement cancelText = new TextElement(Strings.cancelLabel);
       cancelText.bindHandler(new ClickListener()
       {

        public void componentClick(Component component, int fX, int fY, int id)
         {
          synchronized ( trustManager )
           {
            dialog.hide();
            dialog.setDialogTitle(null);
            dialog.setText(null);
            trustManager.notify();
           }
         }	
      }	  
      );
       UiManager.showDialogButtons(dialog, MessageBox.titleText, Strings.certificateWarning, null,
     	 8, (byte)6, false, false, new TextElement[]
     	 {okText,cancelText});
       try
        {
         this.trustManager.wait();
        }
       catch ( InterruptedException e )
        {
         e.printStackTrace();
        }
      }   
    }
   else
    {  
     // For the listed app ids or display parameter, the method returns without flagging or
     // throwing.
     if(!"CGNBU9K49".equals(AppManager.currentApp.appId)
     && !"CGNBUMNHN".equals(AppManager.currentApp.appId)
     && !"YDFKKN".equals(AppManager.currentApp.appId)
     && !"UI2*Android20".equals(DisplayConfig.extraParam)
     )
      {
       if(request != null)
        {
         request.setAsync(true);
        }
       else
        {
         // When the current thread carries no request, there is nothing to flag, so the
         // certificate is rejected.
         throw new CertificateException("Server certificate not trusted");
        }
      }
    }
  }

	public X509Certificate[] getAcceptedIssuers() {
		return this.trustManager != null ? this.trustManager
				.getAcceptedIssuers() : null;
	}

}
