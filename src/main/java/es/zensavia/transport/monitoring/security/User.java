/*
 * Models an account as a username, a set of role names, a description, and the Role objects and
 * command strings those names resolve to. grantRole, revokeRole and applyRoles never change the
 * receiver; each returns a new User whose roles and commands are rebuilt from its role names. Each
 * private static helper below runs through its own lazily created CallSite, cached in a shared
 * 27-slot table inside CallSiteAdapter. That CallSite comes from vn, which turns its character
 * data into a class, method name and descriptor and binds a static or virtual method handle. The
 * first use of a slot does the binding, and later uses reuse the stored site or stored
 * LinkageError.
 */
package es.zensavia.transport.monitoring.security;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Equality and hashing depend on username alone, so two users with different roles or descriptions
 * still compare equal when their names match.
 */
public class User{

    public static final String USERS_PARAM = UserListText.decode("");

    /**
     * Filled during class initialisation from the List that toList returns for an empty User
     * array; LinkedHashSet keeps that list's order.
     */
    public static final Set PREDEFINED_USERS = new LinkedHashSet(toList(new User[0]));

    private String username;
    /**
     * Not final because the three-argument constructor replaces the empty set from the no-argument
     * constructor with a copy.
     */
    private Set rolenames;
    private String description;
    /**
     * Both final sets start empty and are filled only by applyRoles on its fresh copy, so a User
     * made by a constructor alone holds no roles or commands.
     */
    private final Set roles;
    private final Set availableCommands;
    
    /**
     * Every other constructor chains here first, so roles and availableCommands are always
     * non-null empty sets before anything else is set.
     */
    public User(){
        this.rolenames = new HashSet();
        this.roles = new LinkedHashSet(); 
        this.availableCommands = new LinkedHashSet();
    }
    
    public User(String username){
        this();
        this.username = username;
    }
    public User(String username, Set rolenames, String description){
        this();
        this.username = username;
        // Copies the caller's set, so later changes to the argument do not reach this user; a null
        // argument fails here with NullPointerException.
        this.rolenames = new HashSet(rolenames);
        this.description = description;
    }
    
    public User(User orig){
        // Copies only username, role names and description; roles and commands come back empty,
        // which is why each caller follows this with applyRoles.
        this(orig.username, orig.rolenames, orig.description);
    }
    
    public User grantRole(String rolename, Set availableRoles){
        // Working on a copy keeps the receiver unchanged; the added name lives only in the copy's
        // rolenames.
        User build = new User(this);
        build.rolenames.add(rolename);        
        // Called on the copy, so applyRoles sees the new name: granting "ops" when availableRoles
        // holds a Role named "ops" adds that role and its commands to the result.
        return build.applyRoles(availableRoles);
    }
    
    public User revokeRole(String rolename, Set availableRoles){
        // Removing a name that is absent leaves the names as they were, but a fresh User is still
        // returned with roles rebuilt.
        User build = new User(this);
        build.rolenames.remove(rolename);        
        return build.applyRoles(availableRoles);
        
    }
    /**
     * The result holds only roles from the argument whose names are in rolenames; roles this user
     * held before are not carried over, since the copy starts empty.
     */
    public User applyRoles(Set roles){
        User build = new User(this);
        Iterator iterator = roles.iterator();
        while(iterator.hasNext()){
            // Each element must be a Role, otherwise ClassCastException is thrown here.
            Role role = (Role)iterator.next();
            String name = roleName(role);
            // For example, with rolenames {"a"} and roles A(name "a", commands [x, y]) and B(name
            // "b", commands [z]), only A matches, giving roles {A} and commands {x, y}; a name
            // with no matching Role adds nothing.
            if(this.rolenames.contains(name)){
                build.roles.add(role);
                // Commands shared by several roles appear once, in the order their roles are
                // iterated.
                build.availableCommands.addAll(commandsOf(role));
            }
        }
        
        return build;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the rolenames
     */
    public Set getRolenames() {
        // Returns the field itself, not a copy.
        return rolenames;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    
    public boolean canExecuteCommand(String command){
        // Exact membership test on commands gathered by applyRoles; false for every command on a
        // user that never went through applyRoles.
        return this.availableCommands.contains(command);
    }
    @Override
    public int hashCode() {
       // Derived only from username, matching equals, which compares only usernames.
       int hash = 77 + hashOf(this.username);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
       if (this == obj) {
          return true;
       }
       if (obj == null) {
          return false;
       }
       // Exact class comparison, so a subclass instance never equals a plain User even with the
       // same username.
       if (getClass() != obj.getClass()) {
          return false;
       }
       final User other = (User)obj;
       if (!sameName(this.username, other.username)) {
           return false;
       }
       return true;
    }

    @Override
    public String toString() {
       // Calls run innermost first: a builder starting with decoded text gets the username, a text
       // piece, the role names, a text piece, the role list, a text piece, the commands, a text
       // piece and the description, and is then turned into a String.
       return toText(appendDescription(appendFourthText(appendCommands(appendThirdText(appendRoles(appendSecondText(appendRolenames(appendFirstText(appendUsername(new StringBuilder(UserText.decode("")),
               this.username),
               UserText.decode("")),
               this.rolenames),
               UserText.decode("")),
               this.listOfRolesToString()),
               UserText.decode("")),
               this.availableCommands),
               UserText.decode("")), this.description));
    }
    
    /**
     * Builds one header followed by one numbered entry per user; an empty collection yields just
     * the header text.
     */
    public static String listOfUsersToString(Collection users){
        int index = 0;
        StringBuilder sb = new StringBuilder(UserListText.decode(""));
        Iterator iterator = users.iterator();
        User user = null;
        while(iterator.hasNext()){
            user = (User)iterator.next();
            // Numbering starts at 1: the third user gets index 3.
            ++index;
            // For each entry a separate builder holds the count followed by a label, and is turned
            // into text; the main builder then gets that text, the user's toString and a line
            // ending. A null element fails with NullPointerException at user.toString.
            appendLineEnd(appendUser(appendEntryNumber(sb,
                    countToText(appendLabel(appendCount(new StringBuilder(UserListText.decode("")), index), UserListText.decode("")))),
                    user.toString()), UserListText.decode(""));
        }
        return buildText(sb);
    }
    /**
     * Appends a separator before each role's text, including the first; with no roles the builder
     * stays empty before rolesText turns it into a String.
     */
    private String listOfRolesToString(){
        StringBuilder sb = new StringBuilder();
        Iterator iterator = roles.iterator();
        while(iterator.hasNext()){
            Role role = (Role)iterator.next();
            appendRole(appendSeparator(sb, UserListText.decode("")), roleText(role));
        }
        return rolesText(sb);
    }

    // Bootstrap of the call sites below: decrypts the target class, method name and descriptor and resolves the handle.
    private static Object vn(Object lookup, Object name, Object type, Object data) {
      // The lookup, name, type and data parameters arrive in that order from CallSiteAdapter.bind,
      // matching bootstrapType.
      MethodHandle handle;
      try {
         int s0 = 0;
         int s1 = 0;
         int s2 = 0;
         int s3 = 0;
         int[] k = new int[4];
         char[] keyChars;
         // Accepts name as either char[] or String; a String fails the cast with
         // ClassCastException and is converted instead.
         try {
            keyChars = (char[]) name;
         } catch (Exception ex) {
            keyChars = ((String) name).toCharArray();
         }
         // Packs two chars per key word, low char in the low 16 bits; name needs at least eight
         // chars, or the index error ends up as BootstrapMethodError.
         k[0] = keyChars[1] << 16 | keyChars[0];
         k[1] = keyChars[3] << 16 | keyChars[2];
         k[2] = keyChars[5] << 16 | keyChars[4];
         k[3] = keyChars[7] << 16 | keyChars[6];
         char[] cs;
         try {
            // When data is a char[], it is decoded in place and the caller's array is overwritten.
            cs = (char[]) data;
         } catch (Exception ex) {
            cs = ((String) data).toCharArray();
         }
         int length = cs.length;
         for (int i = 0; i < length; i++) {
            // The four state words advance 48 rounds at the start of every eight-char block, so
            // each block of eight uses new key words.
            if (i % 8 == 0) {
               for (int round = 0; round <= 47; round++) {
                  s1 += s0 + (s0 << 6 ^ s0 >> 8) + (k[round % 4] + round);
                  s0 += s1 + (s1 << 6 ^ s1 >> 8) + (k[round % 4] + round);
                  s3 += s2 + (s2 << 6 ^ s2 >> 8) + (k[round % 4] + round);
                  s2 += s3 + (s3 << 6 ^ s3 >> 8) + (k[round % 4] + round);
               }
            }
            // Even positions take the high 16 bits of s0 or s2, odd positions the low 16 bits of
            // s1 or s3; positions 0 and 4 (and likewise 1 and 5, 2 and 6, 3 and 7) use the same
            // word within a block.
            switch (i % 8) {
               case 0:
                  cs[i] = (char) (s0 >> 16 ^ cs[i]);
                  break;
               case 1:
                  cs[i] = (char) (s1 ^ cs[i]);
                  break;
               case 2:
                  cs[i] = (char) (s2 >> 16 ^ cs[i]);
                  break;
               case 3:
                  cs[i] = (char) (s3 ^ cs[i]);
                  break;
               case 4:
                  cs[i] = (char) (s0 >> 16 ^ cs[i]);
                  break;
               case 5:
                  cs[i] = (char) (s1 ^ cs[i]);
                  break;
               case 6:
                  cs[i] = (char) (s2 >> 16 ^ cs[i]);
                  break;
               case 7:
                  cs[i] = (char) (s3 ^ cs[i]);
                  break;
               default:
                  break;
            }
         }
         // Decoded layout: cs[1] is the class-name length L, the name runs from index 2, cs[L+2]
         // is the method-name length M, the name runs from L+3, and the descriptor fills the rest;
         // with L=5 and M=3 the descriptor starts at index 11.
         Class mirrorClass = Class.forName(new String(cs, 2, cs[1]));
         MethodHandle localMethodHandle;
         // the first character holds the invoke opcode; 0xb8 is invokestatic
         switch (cs[0]) {
            case '\u00b8':
               localMethodHandle = ((MethodHandles.Lookup) lookup)
                       .findStatic(mirrorClass, new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                       MethodType.fromMethodDescriptorString(new String(cs, cs[1] + cs[cs[1] + 2] + 3,
                       cs.length - (cs[1] + cs[cs[1] + 2] + 3)), User.class.getClassLoader()));
               break;
            default:
               localMethodHandle = ((MethodHandles.Lookup) lookup)
                       .findVirtual(mirrorClass, new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                       MethodType.fromMethodDescriptorString(new String(cs, cs[1] + cs[cs[1] + 2] + 3,
                       cs.length - (cs[1] + cs[cs[1] + 2] + 3)), User.class.getClassLoader()));
               break;
         }
         // Adapts the handle to the type the call site asked for; a mismatch throws
         // WrongMethodTypeException, caught below.
         handle = localMethodHandle.asType((MethodType) type);
      } catch (Exception ex) {
         // Any failure, including a short name, a bad cast or an unknown class or method, becomes
         // a BootstrapMethodError without a cause.
         throw new BootstrapMethodError();
      }
      // A ConstantCallSite's target can never be replaced, so a slot bound once keeps calling the
      // same method.
      return new ConstantCallSite(handle);
    }

private static List toList(Object[] values){
	// Slot 0; each helper below owns a fixed slot number, and reusing one for a different type
	// would hand back the wrong site.
	CallSiteAdapter adapter = CallSiteAdapter.cells.get(0);
	if(adapter==null){
		try {
			// The inner bind runs the bootstrap and checks the site's type; the outer bind stores
			// it with compare-and-set, so if two threads race, both get the first stored site.
			adapter = CallSiteAdapter.bind(0, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), ""), null);
		} catch (LinkageError error) {
			// A failed link is stored too, so later calls rethrow the same error instead of trying
			// again.
			adapter = CallSiteAdapter.bind(0, null, error);
		}
	}
		try {
			// invokeExact needs the call's static type to match the target exactly: the (List)
			// cast and Object[] argument must stay as written, or WrongMethodTypeException is
			// thrown.
			return (List)((CallSite) adapter.get()).getTarget().invokeExact(values);
		} catch (Throwable e) {

			// Rethrows whatever the target threw, unwrapped, including checked exceptions.
			throw CallSiteAdapter.propagate(e);
		}
}


	private static MethodHandle bootstrapHandle(){
		// Slot 1 caches the bootstrap MethodHandle itself rather than a CallSite; every other
		// slot's first binding passes through here.
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(1);
		if(adapter==null){
			try {
				// Resolves a static method of User whose type is four Objects returning Object,
				// matching vn's signature.
				adapter = CallSiteAdapter.bind(1, MethodHandles.lookup().findStatic(User.class,"", bootstrapType()), null);
			} catch (ReflectiveOperationException reflectiveException) {
				// Reflective failures become the matching LinkageError, so all slot failures share
				// one error type.
				adapter=CallSiteAdapter.bind(1,null,CallSiteAdapter.derive(reflectiveException));
			
		}
		catch (LinkageError linkageException) {
				adapter=CallSiteAdapter.bind(1, null, linkageException);
			}
		}
		return (MethodHandle) adapter.get();
	}
	private static MethodType bootstrapType(){
		// Must match vn's parameters exactly, since findStatic fails on any type mismatch.
		Class[] parameters = new Class[]{ Object.class , Object.class  ,  Object.class, Object.class};
		return MethodType.methodType(Object.class,parameters);
	}
  
     private static MethodType bootstrapType1() {
         // The type that slot 0's target must have: Object[] in, List out.
         return MethodType.methodType(List.class, new Class[]{Object[].class});
     }

     private static String roleName(Object role){
	 	CallSiteAdapter adapter = CallSiteAdapter.cells.get(2);
	 	if(adapter==null){
	 		try {
	 			adapter = CallSiteAdapter.bind(2, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
	 		} catch (LinkageError error) {

	 			adapter = CallSiteAdapter.bind(2,null,error );
			} 

	 	}
	 	try {
	 		// The (String) cast and single Object argument must match stringType for invokeExact
	 		// to succeed.
	 		return (String) ((CallSite) adapter.get()).getTarget().invokeExact(role);
	 	} catch (Throwable e) {

	 		throw CallSiteAdapter.propagate(e);
		}

	 }

	 private static MethodType stringType(){
		// Shared by all six single-argument helpers that return a String.
		return MethodType.methodType(String.class,new Class[]{  Object.class});
     }
	 
     private static List commandsOf(Object role){
     	CallSiteAdapter adapter = CallSiteAdapter.cells.get(3);
	 	if(adapter==null){
	 		try {
	 			adapter = CallSiteAdapter.bind(3, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", commandsType(), ""), null);
	 		} catch (LinkageError error) {

	 			adapter = CallSiteAdapter.bind(3,null,error );
			} 

	 	}
	 	try {
	 		// Returns the role's commands as a List, which applyRoles adds into the user's command
	 		// set.
	 		return (List) ((CallSite) adapter.get()).getTarget().invokeExact(role);
	 	} catch (Throwable e) {

	 		throw CallSiteAdapter.propagate(e);
		}

  }

      private static MethodType commandsType(){
         return MethodType.methodType( List.class, new Class[]{  Object.class });
     }
     private static int hashOf(Object username){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(4);
    	if(adapter==null){
    		try {
    			adapter = CallSiteAdapter.bind(4, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), ""), null);
    		} catch (LinkageError error) {

    			adapter = CallSiteAdapter.bind(4,null,error );
    		} 

    	}
    	try {
    		// The (int) cast is needed so the call's return type matches hashType's primitive int
    		// exactly.
    		return (int) ((CallSite) adapter.get()).getTarget().invokeExact(username);
    	} catch (Throwable e) {

    		throw CallSiteAdapter.propagate(e);
		}

  	}
   		private static MethodType hashType(){
   			return MethodType.methodType( int.class, new Class[]{  Object.class });
		}

	private static boolean sameName(Object username, Object username2 ){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(5);
	 	if(adapter==null){
	 		try {
	 			adapter = CallSiteAdapter.bind(5, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", equalsType(), ""), null);
	 		} catch (LinkageError error) {

	 			adapter = CallSiteAdapter.bind(5,null,error );
			} 

	 	}
	 	try {
	 		// Two Object arguments and a boolean result, matching equalsType.
	 		return (boolean) ((CallSite) adapter.get()).getTarget().invokeExact(username,username2);
	 	} catch (Throwable e) {

	 		throw CallSiteAdapter.propagate(e);
		}
 
}

   private static MethodType equalsType(){
         return MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class});
     }
	 
	 private static String toText(Object builder){
	 		CallSiteAdapter adapter = CallSiteAdapter.cells.get(6);
			 if(adapter==null){
				 try {
					 adapter = CallSiteAdapter.bind(6, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
				 } catch (LinkageError error) {

					 adapter = CallSiteAdapter.bind(6,null,error );
				} 

			 }
			 try {
				 return (String) ((CallSite) adapter.get()).getTarget().invokeExact(builder);
			 } catch (Throwable e) {

				 throw CallSiteAdapter.propagate(e);
			 }
	  }

   private static MethodType appendType(){
     // Shared by every two-argument append helper; all of them return the builder so calls can
     // nest as in toString.
     return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
    }

	private static StringBuilder appendDescription(Object builder, Object description){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(7);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(7, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(7,null,error );
			} 
		}
		 try {
			// The builder and the value are both typed as Object to match appendType; a narrower
			// static type would fail invokeExact.
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	}
	
	private static StringBuilder appendFourthText(Object builder,Object description){
			CallSiteAdapter adapter = CallSiteAdapter.cells.get(8);
			if(adapter==null){
				try {
					adapter = CallSiteAdapter.bind(8, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
				} catch (LinkageError error) {
					adapter = CallSiteAdapter.bind(8,null,error);
				} 
			}
			 try {
				return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
			} catch (Throwable e) {

				throw CallSiteAdapter.propagate(e);
			}
	}
	
		private static StringBuilder appendCommands(Object builder, Object description){
			CallSiteAdapter adapter = CallSiteAdapter.cells.get(9);
			if(adapter==null){
				try {
					adapter = CallSiteAdapter.bind(9, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
				} catch (LinkageError error) {
					adapter = CallSiteAdapter.bind(9,null, error);
				} 
			}
			 try {
				return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
			} catch (Throwable e) {

				throw CallSiteAdapter.propagate(e);
			}
		}
	 
	private static StringBuilder appendThirdText(Object builder, Object description){
		
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(10);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(10, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(10,null, error);
			} 
		}
		 try {
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	}
	 
	 private static StringBuilder appendRoles(Object builder, Object description){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(11);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(11, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(11,null,error );
			} 
		}
		 try {
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	 }
	 
	 private static StringBuilder appendSecondText(Object builder,Object description){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(12);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(12, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(12,null,error );
			} 
		}
		 try {
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	 
	 }
	 
	  private static StringBuilder appendRolenames(Object builder,Object description){
		 
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(13);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(13, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(13,null,error );
			} 
		}
		 try {
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	  }
	 
	 private  static StringBuilder appendFirstText(Object builder, Object description){
	 		CallSiteAdapter adapter = CallSiteAdapter.cells.get(14);
	 		if(adapter==null){
	 			try {
	 				adapter = CallSiteAdapter.bind(14, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
	 			} catch (LinkageError error) {
	 				adapter = CallSiteAdapter.bind(14,null,error );
	 			} 
	 		}
	 		 try {
	 			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
	 		} catch (Throwable e) {

	 			throw CallSiteAdapter.propagate(e);
	 		}
	 }
	 
	 private static StringBuilder appendUsername(Object builder, Object description){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(15);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(15, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(15,null,error );
			} 
		}
		 try {
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	 
	 }
	
	 private static StringBuilder appendLineEnd(Object builder,Object description){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(16);
		if(adapter==null){
			try{
				adapter = CallSiteAdapter.bind(16, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			}catch(LinkageError error){
				adapter = CallSiteAdapter.bind(16,null,error);
			}
		}
			       try {
						return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,description);
			       } catch (Throwable e) {

			       		throw CallSiteAdapter.propagate(e);
		           }
	 }
	 	
	private  static StringBuilder appendUser(Object builder,Object user){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(17);
		if(adapter==null){
		 try {
			 adapter = CallSiteAdapter.bind(17, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
		 } catch (LinkageError error) {
			 adapter = CallSiteAdapter.bind(17,null, error);
		 } 
	 	}try {
			// Receives the user's toString result as the value to append.
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,user);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	}
	
		private static StringBuilder appendEntryNumber(Object builder,Object user){
			CallSiteAdapter adapter = CallSiteAdapter.cells.get(18);
			     if(adapter==null){
			        try {
					adapter = CallSiteAdapter.bind(18, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
						} catch (LinkageError error) {
					adapter = CallSiteAdapter.bind(18,null,error);
				}
			} 
			      try {
			    	return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,user);
					} catch (Throwable e) {

						throw CallSiteAdapter.propagate(e);
				}
		}

	private static String countToText(Object counter){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(19);
		if(adapter==null){
			try{
				adapter = CallSiteAdapter.bind(19, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}catch(LinkageError error){
				adapter = CallSiteAdapter.bind(19,null,error);
			}
		}
			       try {
						return (String) ((CallSite) adapter.get()).getTarget().invokeExact(counter);
			       } catch (Throwable e) {

							throw CallSiteAdapter.propagate(e);
		     }
	}

	 private static StringBuilder appendLabel(Object builder,Object label){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(20);
		if(adapter==null){
			try{
				adapter = CallSiteAdapter.bind(20, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			}catch(LinkageError error){
				adapter = CallSiteAdapter.bind(20,null,error);
			}
		}
			       try {
						return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,label);
			       } catch (Throwable e) {

							throw CallSiteAdapter.propagate(e);
		     }
	
	 }
	
    private static MethodType appendCountType(){
       // Takes a primitive int so the entry index is passed without boxing.
       return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, int.class});
     }
	 private static StringBuilder appendCount(Object builder,int  counter){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(21);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(21, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendCountType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(21,null,error);
			} 
		}
		 try {
			// counter stays an int here; boxing it would change the call type and fail
			// invokeExact.
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,counter);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	 }

	private static String buildText(Object builder){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(22);
		if(adapter==null){
			try{
				adapter = CallSiteAdapter.bind(22, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			}catch(LinkageError error){
				adapter = CallSiteAdapter.bind(22,null,error);
			}
		}
			       try {
						// Produces the final String for listOfUsersToString from the filled
						// builder.
						return (String) ((CallSite) adapter.get()).getTarget().invokeExact(builder);
			       } catch (Throwable e) {

							throw CallSiteAdapter.propagate(e);
		     }
	}
		
    private static StringBuilder appendRole(Object builder, Object role) {
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(23);
		if(adapter==null){
			try{
				adapter = CallSiteAdapter.bind(23, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			}catch(LinkageError error){
				adapter = CallSiteAdapter.bind(23,null,error);
			}
		}
			       try {
						return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,role);
			       } catch (Throwable e) {

							throw CallSiteAdapter.propagate(e);
		     }
           
    }
	
	 private static StringBuilder appendSeparator(Object builder,Object role){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(24);
		if(adapter==null){
			try {
				adapter = CallSiteAdapter.bind(24, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
			} catch (LinkageError error) {
				adapter = CallSiteAdapter.bind(24,null,error);
			} 
		}
		 try {
			return (StringBuilder) ((CallSite) adapter.get()).getTarget().invokeExact(builder,role);
		} catch (Throwable e) {

			throw CallSiteAdapter.propagate(e);
		}
	 }
	 
	private static String roleText(Object role){
		CallSiteAdapter adapter = CallSiteAdapter.cells.get(25);
     	if(adapter==null){
     		try {
     			adapter = CallSiteAdapter.bind(25, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
     		} catch (LinkageError error) {

     			adapter = CallSiteAdapter.bind(25,null,error);
	} 

     	}
     	try {
     		// Gives the text for one role as listed inside toString.
     		return (String) ((CallSite) adapter.get()).getTarget().invokeExact(role);
     	} catch (Throwable e) {

     		throw CallSiteAdapter.propagate(e);
		}
    		
  }

  private static String rolesText(Object builder) {
  		CallSiteAdapter adapter = CallSiteAdapter.cells.get(26);
      	if(adapter==null){
      		try {
      			adapter = CallSiteAdapter.bind(26, CallSiteAdapter.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      		} catch (LinkageError error) {

      			adapter = CallSiteAdapter.bind(26,null,error);
 	} 

      	}
      	try {
      		// Turns the role-list builder into the String that toString appends.
      		return (String) ((CallSite) adapter.get()).getTarget().invokeExact(builder);
      	} catch (Throwable e) {

      		throw CallSiteAdapter.propagate(e);
 		}
       
  }

  /**
   * Each slot holds either a bound site or the LinkageError from the failed binding, never
   * replaced once set.
   */
  private static final class CallSiteAdapter{
		  static final AtomicReferenceArray<CallSiteAdapter> cells  = new AtomicReferenceArray<CallSiteAdapter>(14+11+2); // 27 call sites
    	final Object site;
		 final LinkageError fail;
		 
		  CallSiteAdapter(Object site,LinkageError fail) { 
			  this.site=site;this.fail=fail;
		  } 
		  
		   /**
		    * compareAndSet only fills an empty slot; the return value is whatever the slot holds
		    * afterwards, which may be another thread's adapter.
		    */
		   static CallSiteAdapter bind(int position,Object site,LinkageError fail) {
			    cells.compareAndSet(position, null,new CallSiteAdapter(site,fail)); 
			    return cells.get(position);
		   }
		    Object get() {
        		// A stored failure is rethrown on every access, so one failed link fails every
        		// later call through that slot.
        		if (fail!=null) 
        			throw  fail; 
		        return site;
    		}
			
    		static Object bind(MethodHandle bootstrapMethod, Object... args)  { 
				try {
					// args are lookup, name, type and data, in that order.
					Object site =  bootstrapMethod.invokeWithArguments(args);	
					// Non-CallSite results and sites whose target type differs from args[2] are
					// rejected; both exceptions fall to the Throwable branch and become
					// BootstrapMethodError.
					if(site instanceof CallSite == false)
						throw new ClassCastException() ;
					if(!((CallSite)site).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException() ;
					return site;
					} catch(Error  linkageError){ 
				           // Errors, including BootstrapMethodError from vn, pass through
				           // unwrapped so callers can catch them as LinkageError.
				           throw  linkageError;
	                } catch(Throwable  t){ 
		                throw new BootstrapMethodError(t);
	                }
			}
    		 static Object bindConstant(MethodHandle bootstrapMethod,Object... args) {
				 try {
					 if(!(bootstrapMethod.type().parameterCount() >1 && bootstrapMethod.type().parameterType(0)==MethodHandles.Lookup.class)){
						 throw new BootstrapMethodError();
					 }
					return MethodHandles.identity((Class) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
				 }catch(Error  linkageError){
					throw  linkageError;
				 }catch(Throwable  t){
					throw new BootstrapMethodError(t);

				 }
            }


			 static LinkageError derive(ReflectiveOperationException cause) {
					// A cause that is already a LinkageError is returned as it is.
					if (cause.getCause() instanceof LinkageError)
                        return (LinkageError) cause.getCause();
				    // At most one of the checks below matches, since the three exception types are
				    // unrelated; for example, a NoSuchMethodException with no cause becomes a
				    // NoSuchMethodError whose cause is that exception.
				    LinkageError linkageErrorNew = new IncompatibleClassChangeError(cause.getMessage());				
					if (cause instanceof IllegalAccessException)
                       linkageErrorNew = new IllegalAccessError(cause.getMessage());
					if (cause instanceof NoSuchMethodException)
	                   linkageErrorNew = new NoSuchMethodError(cause.getMessage());
					if (cause instanceof NoSuchFieldException)
	                   linkageErrorNew = new NoSuchFieldError(cause.getMessage());
					linkageErrorNew.initCause(cause.getCause() != null ? cause.getCause() : cause);
               		return linkageErrorNew;
		     }
  
		 	 static  <T extends Throwable> RuntimeException propagate(Throwable ex) throws T {
                // T is inferred as RuntimeException at each call site, so checked exceptions
                // escape undeclared; this method never returns, and callers write throw only so
                // Java treats the branch as ending.
                throw (T)ex;
    	}
  }
}
