package org.cytato.accounting.webservice.configuration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.cytato.accounting.common.file.FileWatcher;
import org.cytato.accounting.security.SecurityManager;
import org.cytato.accounting.security.authn.DummyAuthenticationManager;
import org.cytato.accounting.security.authn.FileAuthenticationManager;
import org.cytato.accounting.security.authz.FileAuthorizationManager;

/**
 * Applies startup configuration. It points log4j at a properties file under the JNDI-provided
 * configuration directory and sets JVM-wide HTTP proxy system properties. It also installs
 * authentication and authorization managers into the static SecurityManager. The authorization
 * file gets a FileWatcher whose listener is the manager itself, so edits reach
 * FileAuthorizationManager.fileChanged. The watcher is held in a field only so destroy can stop
 * it.
 */
public class CommonConfigurator {
	
	private static Logger logger = Logger.getLogger(CommonConfigurator.class);
	
	private FileWatcher fw;
	
	public CommonConfigurator() {
	}
	
	
	 public void configureLogging(String logFileName) {
  	   
  	   try{
  		  
  		  // Any failure, including a failed JNDI lookup of the directory, is printed to stderr
  		  // instead of thrown, so startup continues with whatever log4j setup already exists.
  		  PropertyConfigurator.configure(ConfigurationResource.getConfigurationLocation()+"/"+logFileName);
  		  logger.info("Logging initialized using file: " + ConfigurationResource.getConfigurationLocation()+"/"+logFileName);
  		  
  	   }catch(Exception e){
  		   e.printStackTrace();
  	   }
     }

	
	  
	  public void configureProxy(NetworkConfiguration configuration){
		  
		   // A proxy host turns proxy support on. Port, user and password are each set only when
		   // present, so an absent one keeps any value already in the system properties.
		   if(configuration.getProxyHost() != null){
			   
			   logger.info("HTTP proxy support is ON");
			   System.setProperty("proxySet", "true");
			   System.setProperty("http.proxyHost", configuration.getProxyHost());
			   if(configuration.getProxyPort() != null)
				   System.setProperty("http.proxyPort", configuration.getProxyPort());
			   if(configuration.getProxyUser() != null)
				   System.setProperty("http.proxyUser", configuration.getProxyUser());
			   if(configuration.getProxyPassword() != null)
				   System.setProperty("http.proxyPassword", configuration.getProxyPassword());
			   
		   }else {
			   logger.info("HTTP proxy support is OFF");
			   // With no host, every proxy property is blanked, so proxy values set earlier in the
			   // JVM no longer apply.
			   System.setProperty("proxySet", "false");
			   System.setProperty("http.proxyHost", "");
			   System.setProperty("http.proxyPort", "");
			   System.setProperty("http.proxyUser", "");
			   System.setProperty("http.proxyPassword", "");
		   }
	  }
	  
	  
	  public void configureAuthentication(SecurityConfiguration configuration){
		  
		 logger.info("Using authentication: "+configuration.isAuthnEnabled());
		 //supported authentication authorities: file, skip
		 if(configuration.isAuthnEnabled()){
			 String authenticationType = configuration.getString("authn.type");
			 // The stored type is what X509Filter compares against "x509". Other values leave that
			 // filter passing requests through.
			 SecurityManager.setAuthnType(authenticationType);
			 logger.info(String.format("Using %s authentication", authenticationType));
			 //authentication source
			 String authorityType = configuration.getString("authn.authority.type");
			 logger.info("authentication authority type is: "+authorityType);
			 if("file".equals(authorityType)){
				 String path = configuration.getString("authn.authority.file.path");
				 logger.info("using file: "+path);
				 try {
					// If construction fails, the error is logged and no authentication manager is
					// installed.
					FileAuthenticationManager authnMng = new FileAuthenticationManager(path);
					authnMng.setRealm(configuration.getRealm()); 
					SecurityManager.setAuthenticationManager(authnMng);
				} catch (ConfigurationException e) {
					logger.error(e.getMessage(), e);
				}
			 }else if("skip".equals(authorityType)){
				 //delegate authentication to container
				logger.info("using container security");
				// With "skip", the installed manager returns true for every credential, leaving
				// the real check to the container.
				DummyAuthenticationManager authMng = new DummyAuthenticationManager();
				authMng.setRealm(configuration.getRealm());
				SecurityManager.setAuthenticationManager(authMng);
			 }else
				 logger.error("authz authority type not supported");
		 }
		 // The enabled flag is copied from configuration whether or not a manager was installed
		 // above.
		 SecurityManager.setAuthnEnabled(configuration.isAuthnEnabled());
	  }
	  
	  
	  
	  public void configureAuthorization(SecurityConfiguration configuration){
		  logger.info("Using authorization: "+configuration.isAuthzEnabled());
		  
		  if(configuration.isAuthzEnabled()){
			  //authorization source
			  String authorityType = configuration.getString("authz.authority.type");
			  logger.info("authorization authority type is: "+authorityType);
			  if("file".equals(authorityType)){
				  String path = configuration.getString("authz.authority.file.path");
				  logger.info("using file: "+path);
				  try {
					  // The rules are parsed in the constructor, before the watcher exists, so
					  // they are loaded once up front.
					  FileAuthorizationManager authzMng = new FileAuthorizationManager(path);
					  fw = new FileWatcher(path);
					  // 60000 ms sets the file check interval to one minute.
					  fw.setInterval(60000L);
					  fw.setListener(authzMng);
					  SecurityManager.setAuthorizationManager(authzMng);
				  } catch (Exception e) {
					  logger.error(e.getMessage(), e);
				  }
			  }else
				  logger.error("authz authority type not supported");
		  }
		  SecurityManager.setAuthzEnabled(configuration.isAuthzEnabled());
	  }
	  
	  public void destroy(){
		  // Null when authorization was off or setup failed, so there is nothing to stop.
		  if(fw != null)
			  fw.stop();
	  }
}
