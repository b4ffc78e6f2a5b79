package es.zensavia.transport.updater.installer.app;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.a.d_2;

public class Installer {

	private static final Logger log = LoggerFactory.getLogger(Installer.class);
	private static final String[] keys = { l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P(""),l$c.P("") };
	private boolean retried = false;

	public final void run(String... args) {
		try {
			while (true) {
				try {
					if (!retried) {
						c loc = getLocator();
						announce(g$c.K(""));
						log.debug(g$c.K(""));

						File srcDir=new File(resolveSourceDir(loc),g$c.K(""));
						File ca=new File(srcDir,g$c.K(""));
						PropertiesConfiguration ksConf = new PropertiesConfiguration(ca);

						File tgtDir=new File(resolveTargetDir(loc),g$c.K(""));
						File store=new File(tgtDir,g$c.K(""));
						PropertiesConfiguration stConf = new PropertiesConfiguration(store);

						for (String k : keys) {
							if (ksConf.containsKey(k)) stConf.setProperty(k,ksConf.getString(k));
						}
						stConf.save();
						log.debug(g$c.K(""),describe(store));
					}
					announceRun(g$c.K(""));
					ru.branora.a.c.a.a(args); 
					return;
				}catch(d_2 ex) { 
					if(ex.a()==8 && !retried) { 
						log.error(g$c.K(""),ex); 
						log.info(g$c.K("")); 
						warn(g$c.K(""));				
						notifyUser(g$c.K(""));
						cleanUp();
						retried=true;
						args=new String[0]; 
					} else if(ex.a()==8 && retried) { 
						fail(g$c.K("")); 
						failDetail(g$c.K(""));	
						throw new h(g$c.K(""),ex); 
					} else { 
						reportError(toText(appendMessage(appendText(appendClassName(new StringBuilder(g$c.K("")),classNameOf(ex.getClass())),g$c.K("")),ex.getMessage()))); 
						log.error(g$c.K(""),ex); 
						throw new h(g$c.K(""),ex); 
					} 
				} catch(IOException | ConfigurationException e) {  
					reportIoError(toTextIo(appendMessageIo(appendTextIo(appendClassNameIo(new StringBuilder(g$c.K("")),classNameOfIo(e.getClass())),g$c.K("")),messageOf(e)))); 
					log.error(g$c.K(""),e); 
					throw new h(g$c.K(""),e); 
				}
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	public static void start() {
		try {
		try {
			announceStart(l$c.P(""));
			ru.branora.a.c.b.a(new String[0]);  
			announceDone(l$c.P("")); 
		} catch(IOException | d_2 e) { 
			reportStartError(toTextStart(appendMessageStart(appendTextStart(appendClassNameStart(new StringBuilder(l$c.P("")),classNameOfStart(e.getClass())),l$c.P("")),startMessageOf(e))));  
			log.error(l$c.P(""),e);
			throw new h(l$c.P(""),e);
		} 
	} catch (Throwable ex) {
		throw rethrow(ex);
	}
	}

	// Decodes the member descriptor passed with the call site and binds it to a constant call site.
	private static Object Wy(MethodHandles.Lookup caller, String name, MethodType type, String dynamicString)  {
		Object ret=null;
		for(int state=0;state!=2;) {
			switch(state){
			case 0:try {
				int[] key = new int[4];
					char[] nameChars = name.toCharArray();
					key[0] = nameChars[1] << 16 | nameChars[0];
					key[1] = nameChars[3] << 16 | nameChars[2];
					key[2] = nameChars[5] << 16 | nameChars[4];
					key[3] = nameChars[7] << 16 | nameChars[6];
					int v0 = 0, v1 = 0, v2 = 0, v3 = 0;
					char[] content = dynamicString.toCharArray();
					for (int i = 0; i < content.length; i++) {
						if (i % 8 == 0) {
							for (int j = 0; j <= 47; j++) {
								v1 += v0 + ((v0 << 6) ^ (v0 >> 8)) + (key[j % 4] + j);
								v0 += v1 + ((v1 << 6) ^ (v1 >> 8)) + (key[j % 4] + j);
								v3 += v2 + ((v2 << 6) ^ (v2 >> 8)) + (key[j % 4] + j);
								v2 += v3 + ((v3 << 6) ^ (v3 >> 8)) + (key[j % 4] + j);
							}
						}
						switch (i % 8) {
							case 0:
								content[i] ^= (v0>>16);
								break;
							case 1:
								content[i] ^= v1;
								break;
							case 2:
								content[i] ^= (v2>>16);
								break;
							case 3:
								content[i] ^= v3;
								break;
							case 4:
								content[i] ^= (v0>>16);
								break;
							case 5:
								content[i] ^= v1;
								break;
							case 6:
								content[i] ^= (v2>>16);
								break;
							case 7:
								content[i] ^= v3;
								break;
						}
					}
					Class clazz = Class.forName(new String(content, 2, content[1]));
					ret=null;
					switch (content[0]) {
						case 184: ret = caller.findStatic(clazz,
									new String(content, content[1] + 3, content[content[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(content, content[1] + content[content[1] + 2] + 3, content.length - (content[1] + content[content[1] + 2] + 3)),
										Installer.class.getClassLoader()));

							break; default: ret = caller.findVirtual(clazz,
									new String(content, content[1] + 3, content[content[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(content, content[1] + content[content[1] + 2] + 3, content.length - (content[1] + content[content[1] + 2] + 3)),
										Installer.class.getClassLoader()));

							break;
					}
					ret=((MethodHandle)ret).asType(type);
				} catch (final Exception f){ state=2; break; }
				state=1;break;case 1:return new ConstantCallSite((MethodHandle)ret);
		}}
		throw new BootstrapMethodError();
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
		throw (T)ex;
	}

	private static c getLocator() {
		Linkage hop = Linkage.cells.get(0);
		if (hop == null) {
			try {
				hop = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locatorType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(0, null, ex);
			}
		}
		try {
			return (c)((CallSite) hop.get()).getTarget().invokeExact();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage hop = Linkage.cells.get(1);
		if (hop == null) {
			try {
				hop = Linkage.keep(1, MethodHandles.lookup().findStatic(Installer.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException ex) {
				hop = Linkage.keep(1, null, Linkage.failure(ex));
			} catch (LinkageError ex) {
				hop = Linkage.keep(1, null, ex);
			}
		}
		return (MethodHandle) hop.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] exploded = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class,
				String.class };
		return MethodType.methodType(Object.class, exploded);
	}

	private static MethodType locatorType() {
		return MethodType.methodType(c.class, new Class<?>[] { });
	}

	private static void announce(Object value) {
		Linkage hop = Linkage.cells.get(2);
		if (hop == null) {
			try {
				hop = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(2, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType voidObjectType() {
		return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class });
	}

	private static File resolveSourceDir(Object value) {
		Linkage hop = Linkage.cells.get(3);
		if (hop == null) {
			try {
				hop = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(3, null, ex);
			}
		}
		try {
			return (File) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType fileOfObjectType() {
		return MethodType.methodType(File.class, new Class<?>[] { Object.class });
	}

	private static File resolveTargetDir(Object value) {
		Linkage hop = Linkage.cells.get(4);
		if (hop == null) {
			try {
				hop = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(4, null, ex);
			}
		}
		try {
			return (File) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String describe(Object value) {
		Linkage hop = Linkage.cells.get(5);
		if (hop == null) {
			try {
				hop = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(5, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType stringOfObjectType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	private static void announceRun(Object value) {
		Linkage hop = Linkage.cells.get(6);
		if (hop == null) {
			try {
				hop = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(6, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void warn(Object value) {
		Linkage hop = Linkage.cells.get(7);
		if (hop == null) {
			try {
				hop = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(7, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void notifyUser(Object value) {
		Linkage hop = Linkage.cells.get(8);
		if (hop == null) {
			try {
				hop = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(8, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void cleanUp() {
		Linkage hop = Linkage.cells.get(9);
		if (hop == null) {
			try {
				hop = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(9, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType voidNoArgType() {
		return MethodType.methodType(Void.TYPE, new Class<?>[] { });
	}

	private static void fail(Object value) {
		Linkage hop = Linkage.cells.get(10);
		if (hop == null) {
			try {
				hop = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(10, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void failDetail(Object value) {
		Linkage hop = Linkage.cells.get(11);
		if (hop == null) {
			try {
				hop = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(11, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void reportError(Object value) {
		Linkage hop = Linkage.cells.get(12);
		if (hop == null) {
			try {
				hop = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(12, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String toText(Object value) {
		Linkage hop = Linkage.cells.get(13);
		if (hop == null) {
			try {
				hop = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(13, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendMessage(Object owner, Object text) {
		Linkage hop = Linkage.cells.get(14);
		if (hop == null) {
			try {
				hop = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(14, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
	}

	private static StringBuilder appendText(Object owner, Object text) {
		Linkage hop = Linkage.cells.get(15);
		if (hop == null) {
			try {
				hop = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(15, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendClassName(Object owner, Object text) {
		Linkage hop = Linkage.cells.get(16);
		if (hop == null) {
			try {
				hop = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(16, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String classNameOf(Object value) {
		Linkage hop = Linkage.cells.get(17);
		if (hop == null) {
			try {
				hop = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(17, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void reportIoError(Object value) {
		Linkage hop = Linkage.cells.get(18);
		if (hop == null) {
			try {
				hop = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(18, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String toTextIo(Object value) {
		Linkage hop = Linkage.cells.get(19);
		if (hop == null) {
			try {
				hop = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(19, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendMessageIo(Object owner, Object text) {
		Linkage hop = Linkage.cells.get(20);
		if (hop == null) {
			try {
				hop = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(20, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendTextIo(Object owner, Object text) {
		Linkage hop = Linkage.cells.get(21);
		if (hop == null) {
			try {
				hop = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(21, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendClassNameIo(Object owner, Object text) {
		Linkage hop = Linkage.cells.get(22);
		if (hop == null) {
			try {
				hop = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(22, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, text);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String classNameOfIo(Object value) {
		Linkage hop = Linkage.cells.get(23);
		if (hop == null) {
			try {
				hop = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(23, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String messageOf(Object value) {
		Linkage hop = Linkage.cells.get(24);
		if (hop == null) {
			try {
				hop = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(24, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void announceStart(Object message) {
		Linkage hop = Linkage.cells.get(25);
		if (hop == null) {
			try {
				hop = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(25, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(message);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void announceDone(Object message) {
		Linkage hop = Linkage.cells.get(26);
		if (hop == null) {
			try {
				hop = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(26, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(message);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void reportStartError(Object text) {
		Linkage hop = Linkage.cells.get(27);
		if (hop == null) {
			try {
				hop = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(27, null, ex);
			}
		}
		try {
			((CallSite) hop.get()).getTarget().invokeExact(text);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String toTextStart(Object detail) {
		Linkage hop = Linkage.cells.get(28);
		if (hop == null) {
			try {
				hop = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(28, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(detail);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendMessageStart(Object owner, Object detail) {
		Linkage hop = Linkage.cells.get(29);
		if (hop == null) {
			try {
				hop = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(29, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, detail);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendTextStart(Object owner, Object detail) {
		Linkage hop = Linkage.cells.get(30);
		if (hop == null) {
			try {
				hop = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(30, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, detail);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static StringBuilder appendClassNameStart(Object owner, Object value) {
		Linkage hop = Linkage.cells.get(31);
		if (hop == null) {
			try {
				hop = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(31, null, ex);
			}
		}
		try {
			return (StringBuilder) ((CallSite) hop.get()).getTarget().invokeExact(owner, value);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String classNameOfStart(Object clazz) {
		Linkage hop = Linkage.cells.get(32);
		if (hop == null) {
			try {
				hop = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex) {
				hop = Linkage.keep(32, null, ex);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(clazz);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static String startMessageOf(Object ex) {
		Linkage hop = Linkage.cells.get(33);
		if (hop == null) {
			try {
				hop = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfObjectType(),
						""), null);
			} catch (LinkageError ex2) {
				hop = Linkage.keep(33, null, ex2);
			}
		}
		try {
			return (String) ((CallSite) hop.get()).getTarget().invokeExact(ex);
		} catch (Throwable ex2) {
			throw Linkage.pass(ex2);
		}
	}

	// Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown on every use.
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(34);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return (Linkage) cells.get(index);
		}

		Object get() {
			if (this.error != null) throw this.error;
			return this.value;
		}

		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object r = bootstrap.invokeWithArguments(args);
				if (!(r instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite)r).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return r;
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) return (LinkageError)ex.getCause();
			LinkageError r = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) r = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException) r = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException) r = new NoSuchFieldError(ex.getMessage());
			r.initCause(ex.getCause()==null ? ex : ex.getCause());
			return r;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T)t; 
		}
	}
}
