package es.zensavia.http;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;

/*
 * Call-site helpers: each one links its cell once, then invokes the linked
 * target and returns its result.
 */
@MultipartConfig
public class ClientDocumentServlet extends HttpServlet {

	private static String site$86(Object target, int index){
		Linkage$ linked = Linkage$.cells.get(87);
		if(linked == null){
			try{
				linked = Linkage$.keep(87, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(87, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(target, index);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$15(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class, int.class };
		return MethodType.methodType(String.class, parameterTypes);
	}

	private static BigInteger site$87(Object source){
		Linkage$ linked = Linkage$.cells.get(88);
		if(linked == null){
			try{
				linked = Linkage$.keep(88, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(88, null, error);
			}
		}

		try{
			return (BigInteger)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$16(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class };
		return MethodType.methodType(BigInteger.class, parameterTypes);
	}

	private static void site$88(){
		Linkage$ linked = Linkage$.cells.get(89);
		if(linked == null){
			try{
				linked = Linkage$.keep(89, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(89, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact();
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static void site$89(){
		Linkage$ linked = Linkage$.cells.get(90);
		if(linked == null){
			try{
				linked = Linkage$.keep(90, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(90, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact();
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static Matcher site$90(Object source, Object arg){
		Linkage$ linked = Linkage$.cells.get(91);
		if(linked == null){
			try{
				linked = Linkage$.keep(91, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(91, null, error);
			}
		}

		try{
			return (Matcher)((CallSite)linked.get()).getTarget().invokeExact(source, arg);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$17(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class, Object.class };
		return MethodType.methodType(Matcher.class, parameterTypes);
	}

	private static Pattern site$91(Object source){
		Linkage$ linked = Linkage$.cells.get(92);
		if(linked == null){
			try{
				linked = Linkage$.keep(92, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(92, null, error);
			}
		}

		try{
			return (Pattern)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$18(){
		Class<?>[] parameterTypes = new Class<?>[]{ Object.class };
		return MethodType.methodType(Pattern.class, parameterTypes);
	}

	private static String site$92(Object source){
		Linkage$ linked = Linkage$.cells.get(93);
		if(linked == null){
			try{
				linked = Linkage$.keep(93, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(93, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static StringBuilder site$93(Object builder, Object text){
		Linkage$ linked = Linkage$.cells.get(94);
		if(linked == null){
			try{
				linked = Linkage$.keep(94, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(94, null, error);
			}
		}

		try{
			return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static StringBuilder site$94(Object builder, Object text){
		Linkage$ linked = Linkage$.cells.get(95);
		if(linked == null){
			try{
				linked = Linkage$.keep(95, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(95, null, error);
			}
		}

		try{
			return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static String site$95(Object source){
		Linkage$ linked = Linkage$.cells.get(96);
		if(linked == null){
			try{
				linked = Linkage$.keep(96, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(96, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(source);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static boolean site$96(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(97);
		if(linked == null){
			try{
				linked = Linkage$.keep(97, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(97, null, error);
			}
		}

		try{
			return (boolean)((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static boolean site$97(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(98);
		if(linked == null){
			try{
				linked = Linkage$.keep(98, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(98, null, error);
			}
		}

		try{
			return (boolean)((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static void site$98(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(99);
		if(linked == null){
			try{
				linked = Linkage$.keep(99, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(99, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static void site$99(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(100);
		if(linked == null){
			try{
				linked = Linkage$.keep(100, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(100, null, error);
			}
		}

		try{
			((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static String site$100(){
		Linkage$ linked = Linkage$.cells.get(101);
		if(linked == null){
			try{
				linked = Linkage$.keep(101, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(101, null, error);
			}
		}

		try{
			return (String)((CallSite)linked.get()).getTarget().invokeExact();
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}

	private static MethodType type$19(){
		Class<?>[] parameterTypes = new Class<?>[]{};
		return MethodType.methodType(String.class, parameterTypes);
	}

	private static boolean site$101(Object left, Object right){
		Linkage$ linked = Linkage$.cells.get(102);
		if(linked == null){
			try{
				linked = Linkage$.keep(102, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""), null);
			}catch(LinkageError error){
				linked = Linkage$.keep(102, null, error);
			}
		}

		try{
			return (boolean)((CallSite)linked.get()).getTarget().invokeExact(left, right);
		}catch(Throwable e){
			throw Linkage$.pass(e);
		}
	}
}
