/*
 * Servlet filter that authenticates requests by client certificate when the static SecurityManager
 * has authentication enabled with type "x509". The type string is the one CommonConfigurator reads
 * from "authn.type". In any other mode the request passes through untouched. In x509 mode, the
 * subject DN of the client certificate is stored as both "requestorDN" and "userId" request
 * attributes for later components. A request without a certificate gets a 401 and never reaches
 * the rest of the chain.
 */
package org.cytato.accounting.security.authn.filter;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.cytato.accounting.security.SecurityManager;

public class X509Filter implements Filter {


	private static Logger logger = Logger.getLogger(X509Filter.class);
	
    public void init(FilterConfig config) throws ServletException {
    }
    
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException,ServletException {
        HttpServletResponse response = (HttpServletResponse)res;
        // Both checks must pass before any certificate is needed, so turning authn off or choosing
        // another type disables this filter without removing it from the chain.
        if(!SecurityManager.isAuthnEnabled()){
        	chain.doFilter(req, res);
        	return;
        }
        if(!"x509".equals(SecurityManager.getAuthnType())){
        	chain.doFilter(req, res);
        	return;
        }
        
        // A null DN means the container supplied no certificate array, or an empty one.
        String requestDN = getUserDN(req);
        if(requestDN != null){
	    	req.setAttribute("requestorDN", requestDN);
	    	req.setAttribute("userId", requestDN);
	        chain.doFilter(req, res);
    	}else {
    		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }
    
    private String getUserDN(ServletRequest req){
    	 X509Certificate[] certs = getCerts(req);
    	 // The servlet specification orders the chain with the client's own certificate first, so
    	 // index 0 is the requesting identity rather than an issuer.
    	 if(certs != null && certs.length > 0)
    		 return certs[0].getSubjectDN().getName();
    	 else
    		 return null;
    }
    
    private X509Certificate[] getCerts(ServletRequest req){
    	return (X509Certificate[]) req.getAttribute("javax.servlet.request.X509Certificate");
    }
    
    public void destroy() {
    }

}
