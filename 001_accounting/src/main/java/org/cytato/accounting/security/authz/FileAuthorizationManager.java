/*
 * Loads authorization rules from a text file with "[role]" and "[permission]" sections. Role lines
 * map a role name to a set of actions. Permission lines grant roles to users over a target and are
 * stored per user id. The file is read twice, roles first, so permission lines can name roles
 * declared anywhere in the file. Reloads through fileChanged clear and rebuild both maps under the
 * instance lock, and both isAllowed methods take the same lock, so a check never sees a
 * half-rebuilt rule set.
 */
package org.cytato.accounting.security.authz;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.cytato.accounting.common.file.FileChangedListener;
import org.cytato.accounting.exception.NotFoundException;

public class FileAuthorizationManager implements AuthorizationManager, FileChangedListener {

	private static Logger logger = Logger.getLogger(FileAuthorizationManager.class);
	
	private static final String ALL = "all";
	private static final String ANONYMOUS = "anonymous";
	
	
	/**
	 * Keys are user ids plus the special keys "all" and "anonymous". The role map is consulted
	 * only while permission lines are being parsed.
	 */
	private Map<String, Collection<Permission>> permissions;
	private Map<String, Role> roles;
	private File file;
	
	private enum Section {
		ROLE,
		PERMISSION
	};
	
	
	public FileAuthorizationManager(String file){
		this(new File(file));
	}
	
	
	public FileAuthorizationManager(File file){
		this.file = file;
		permissions = new HashMap<String, Collection<Permission>>();
		roles = new HashMap<String, Role>();
		parseAuthorizationFile();
	}
	
	@Override
	public void fileChanged(File file) {
		logger.info("Authorization file has changed. Refreshing rules.");
		parseAuthorizationFile();
	}

	
	private Role parseRoleLine(String line) throws Exception{
		
		// The regex already tolerates surrounding blanks, so padding has no effect on which role
		// lines match.
		line = " " + line + " ";
		
		// Example: "reader: read, list" yields role "reader" and group 2 "read, list", which the
		// split below turns into "read" and "list".
		Pattern rolePattern = Pattern.compile("^\\s*([0-9a-z_-]+)\\s*:\\s*(([0-9a-z_-]+\\s*,?\\s*)*)\\s*$", Pattern.CASE_INSENSITIVE);
		Matcher m =  rolePattern.matcher(line);
		
		if(m.matches()){
			Role r = new Role(m.group(1));
			
			String[] actions = m.group(2).split(",");
			for(String a : actions){
				try{
					a = a.trim();
					String msg = String.format("Adding action '%s' to role '%s'", a, r.getName());
					logger.info(msg);
					Action act = Action.getAction(a);
					r.addAction(act);
				}catch(NotFoundException e){
					String msg = String.format("Undefined action '%s' for role '%s'. Ignoring.", a, r.getName());
					logger.warn(msg);
				}
			}
			
			return r;
		} 
		
		String msg = "Malformed role definition: " + line;
		logger.warn(msg);
		throw new Exception(msg);
	}
	
	
	private Collection<Permission> parsePermissionLine(String line) throws Exception{
		
		// The trailing blank keeps a third part when the target is empty: "bob:reader:" pads to "
		// bob:reader: " and splits into three parts instead of two.
		line = " " + line + " ";
		
		String[] parts = line.split(":");
		if(parts.length != 3){
			String msg = "Malformed permission definition: " + line;
			throw new Exception(msg);
		}
		
		String[] users = parts[0].split(",");
		// This local shadows the field, so role lookups below go through this.roles, which the
		// ROLE pass has already filled.
		String[] roles = parts[1].split(",");
		String target = parts[2];
		
		// Example: "alice, bob : reader : reports" with "reader" defined yields two Permission
		// objects, one per user, both over "reports".
		Collection<Permission> out = new Vector<Permission>();
		
		for(String u : users){
			u = u.trim();
			for(String r : roles){
				r = r.trim();
				Role role = this.roles.get(r);
				if(role != null){
					target = target.trim();
					String msg = String.format("Granting role '%s' to user '%s' over '%s'.", r, u, target);
					logger.info(msg);
					Permission p = new Permission(u, target, role);
					out.add(p);
				}else {
					String msg = String.format("Undefined role '%s'. Ignoring", r);
					logger.warn(msg);
				}
			}
		}
		
		
		return out;
	}
	
	
	private synchronized void parseAuthorizationFile(){
		
		// Clearing first means rules deleted from the file vanish on reload instead of lingering
		// beside the new ones.
		permissions.clear();
		roles.clear();
		
		// Roles must exist before the PERMISSION pass, because parsePermissionLine keeps only role
		// names it can resolve.
		parseAuthorizationFile(Section.ROLE);
		parseAuthorizationFile(Section.PERMISSION);
	}
	
	
	private void parseAuthorizationFile(Section section){
		
		Pattern rolePattern = Pattern.compile("\\s*\\[\\s*role\\s*\\]\\s*", Pattern.CASE_INSENSITIVE);
		Pattern permissionPattern = Pattern.compile("\\s*\\[\\s*permission\\s*\\]\\s*", Pattern.CASE_INSENSITIVE);
		
		try (FileInputStream fstream = new FileInputStream(file)) {
			  DataInputStream in = new DataInputStream(fstream);
			  BufferedReader br = new BufferedReader(new InputStreamReader(in));
			  
			  String line;
			  Section currentSection = null;
			  while ((line = br.readLine()) != null)   {
				  if(line.trim().startsWith("#") || line.trim().equals(""))
					  continue;
				  
				  // Headers are tracked in both passes so currentSection stays correct. Lines
				  // before any header leave it null and are skipped.
				  Matcher m1 = rolePattern.matcher(line);
				  if(m1.matches()){
					  logger.debug("entering 'role' section");
					  currentSection = Section.ROLE;
					  continue;
				  }
				  
				  Matcher m2 = permissionPattern.matcher(line);
				  if(m2.matches()){
					  logger.debug("entering 'permission' section");
					  currentSection = Section.PERMISSION;
					  continue;
				  }
				  
				  if(section != currentSection)
					  continue;
				  
				  // A bad line is logged and skipped, and the remaining lines are still parsed.
				  if(section == Section.ROLE){
					  try{
						  addRole(parseRoleLine(line));
					  }catch(Exception e){
						  logger.error(e.getMessage());
					  }
				  }
				  
				  if(section == Section.PERMISSION){
					  try{
						  addPermissions(parsePermissionLine(line));
					  }catch(Exception e){
						  logger.error(e.getMessage());
					  }
				  }
			  }
		    }catch (Exception e){//Catch exception if any
		    	logger.error(e.getMessage(), e);
		    }
	}
	
	
	private void addRole(Role r) throws Exception{
		if(r == null)
			return;
		if(r.getName() == null)
			return;
		// On a duplicate, the first definition stays. The exception is caught by the parse loop
		// and only logged.
		if(roles.containsKey(r.getName())){
			String msg = String.format("Duplicate role '%s'", r.getName());
			logger.debug(msg);
			throw new Exception(msg);
		}
		logger.debug("Adding role " + r.getName());
		roles.put(r.getName(), r);
	}
	
	private void addPermissions(Collection<Permission> perms){
		for(Permission p : perms)
			addPermission(p);
	}
	
	/**
	 * Creates and stores an empty list for an unseen id, so callers never get null.
	 */
	private Collection<Permission> retrieveUserPermission(String userId){
		Collection<Permission> userAuthz = permissions.get(userId);
		if(userAuthz == null){
			userAuthz = new Vector<Permission>();
			permissions.put(userId, userAuthz);
		}
		return userAuthz;
	}
	
	private void addPermission(Permission p){
		if(p == null)
			return;
		logger.debug(String.format("Adding permission '%s'", p.toString()));
		Collection<Permission> userAuthz = retrieveUserPermission(p.getUserId());
		userAuthz.add(p);
	}
	
	private Collection<Permission> computeUserPermissions(String userId){
		
		// A null user gets only the "anonymous" grants, without the "all" grants given to named
		// users.
		if(userId ==null)
			return retrieveUserPermission(ANONYMOUS);
		
		// Example: "bob" with no own entry still gets whatever "all" grants.
		Collection<Permission> out = new ArrayList<Permission>();
		out.addAll(retrieveUserPermission(userId));
		out.addAll(retrieveUserPermission(ALL));
		return out;
	}
	
	/**
	 * Grants from the user's own entry and from "all" are combined, and the first one allowing the
	 * action wins. No grants means false.
	 */
	public synchronized boolean isAllowed(String userId, Action action){
		for(Permission p : computeUserPermissions(userId)){
			if(p.isAllowed(action))
				return true;
		}
		return false;
	}
	
	public synchronized boolean isAllowed(String userId, Action action, String object){
		for(Permission p : computeUserPermissions(userId)){
			if(p.isAllowed(action, object))
				return true;
		}
		return false;
	}
	
	

}
