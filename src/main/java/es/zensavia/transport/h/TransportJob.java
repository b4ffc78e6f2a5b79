/*
 * Runs a scheduled Quartz job that logs progress and runs a PendingMessagesJob instance. It then
 * runs a DocumentReceiveTask, which a configuration-gated count can skip, and finally calls two
 * further no-argument steps. Each collaborator call goes through a small private static wrapper.
 * On first use, a wrapper builds a call site by invoking this class's own bootstrap, which decodes
 * a target class, method name and descriptor and resolves a static or virtual method handle. The
 * call site, or the linkage error met while building it, is stored once per wrapper in a shared
 * static array of 17 cells, so later calls from any thread reuse it. Failures from the targets
 * leave execute unchecked and unwrapped.
 */
package es.zensavia.transport.h;

import es.zensavia.transport.f_2;
import es.zensavia.transport.h_2;
import es.zensavia.transport.PendingMessagesJob;
import es.zensavia.transport.m;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tarea programada de transporte que no se ejecuta de forma concurrente.
 *
 */
@DisallowConcurrentExecution
public class TransportJob implements Job {
	
	private final static Logger LOG = LoggerFactory.getLogger(TransportJob.class);
	
	/**
	 * Passed as the int argument to both configure and finish(Object,int) in runWithLimit; being a
	 * mutable static, a change affects every later run in this class loader.
	 */
	private static int limit = 30;
	
	/**
	 * Public and mutable, so any code can switch on the two extra notify calls in runWithLimit; it
	 * is read on each run, not cached.
	 */
	public static boolean verbose = false;

	public TransportJob() {
		super();
	}

    /**
     * Steps run strictly in this order with no guard: an exception from the pending-messages call
     * or from stepOne is rethrown by Linkage.pass and skips followUp, finish and the closing log.
     */
    public void execute( JobExecutionContext context ) throws JobExecutionException {

        LOG.info( c$e.s( "" ) );
        LOG.info( c$e.s( "" ) );

        runJobStep(new PendingMessagesJob( ));
        LOG.info( c$e.s( "" ) );
        stepOne();

        followUp();
        finish();

        LOG.info( c$e.s( "" ) );

    }



    private void stepOne(  ) {

        LOG.info( c$e.s( "" ) );
        // When the key is absent the default false skips the count entirely, so the receive task
        // below runs.
        if ( es.zensavia.transport.a.TransportConfig.getInstance().getBoolean( c$e.s( "" ) , false ) ) {
            h_2 s = findH2();
            m m = findM( s );


            // The single element is the value 1 boxed through its own call site; countSteps takes
            // it as Integer[] because that call site's type is fixed to (Object, Integer[])int.
            int n = countSteps( m, new Integer[]{ boxInt( 1 ) } );
            LOG.info( c$e.s( "" ) , boxCount( n ) );



            // Only a count of exactly zero returns before runEntry, so no DocumentReceiveTask is
            // created; any other value, negatives included, falls through.
            if ( n == 0 ) {
                LOG.info( c$e.s( "" ) );
                return;
            }
        }



        {

            // Reached when the flag is off or the count is non-zero.
            runEntry(new DocumentReceiveTask( ));
            LOG.info( c$e.s( "" ) );
        }
    }

	/**
	 * Catches every Throwable, including the unchecked rethrows from Linkage.pass, and only logs
	 * it, so unlike execute a failure here never reaches the caller.
	 */
	private void runWithLimit(JobExecutionContext context) throws JobExecutionException {
		LOG.info(c$e.s(""));
		try {
			final h_2 h = fetchH();
			final m t = convert(h);
			LOG.debug(c$e.s(""), boxInt(limit));
			configure(t, limit);
			// fetchF receives the same h that convert used, so both steps work from one fetched
			// object.
			finish(fetchF(h), limit);
			if (verbose) {
				LOG.debug(c$e.s(""));
				notifyFirst(h, c$e.s(""));
				notifySecond(h, c$e.s(""));
			}
			LOG.info(c$e.s(""));
		} catch (Throwable e) {
			LOG.error(c$e.s(""), e);
		}
	}

// Resuelve cada llamada dinámica descifrando la clase, el método y su descriptor con la clave recibida.
private static Object bootstrap(Object lookup, Object keySource, Object type, Object encoded) {char chars[]=null;int length=0,index=0;Object target=null;int attempt=0;Exception failure=null;while(attempt==0){try{attempt=2;int mix0=0,mix1=0,mix2=0,mix3=0,key[]=new int[4];chars=null;int tries=0;Exception lastError=null;char keyChars[];while(true){if(tries!=0){Exception previous=lastError;keyChars=((String)keySource).toCharArray();break;}try{tries+=2;keyChars=(char[])(char[])keySource;}catch(Exception caught){lastError=caught;continue;}break;}key[0]=(keyChars[1]<<16)|keyChars[0];key[1]=(keyChars[3]<<16)|keyChars[2];key[2]=(keyChars[5]<<16)|keyChars[4];key[3]=(keyChars[7]<<16)|keyChars[6];tries=0;lastError=null;char data[];while(true){if(tries!=0){Exception previous=lastError;data=((String)encoded).toCharArray();break;}try{tries+=2;data=(char[])(char[])encoded;}catch(Exception caught){lastError=caught;continue;}break;}length=data.length;for(index=0;index<length;index++){if((index%8)==0){for(int round=0;round<=47;round++){mix1+=mix0+(mix0<<6^mix0>>8)+(key[round%4]+(round));mix0+=mix1+(mix1<<6^mix1>>8)+(key[round%4]+(round));mix3+=mix2+(mix2<<6^mix2>>8)+(key[round%4]+(round));mix2+=mix3+(mix3<<6^mix3>>8)+(key[round%4]+(round));}}switch(index%8){case 0:data[index]=(char)(mix0>>16^data[index]);break;case 1:data[index]=(char)(mix1>>0^data[index]);break;case 2:data[index]=(char)(mix2>>16^data[index]);break;case 3:data[index]=(char)(mix3>>0^data[index]);break;case 4:data[index]=(char)(mix0>>16^data[index]);break;case 5:data[index]=(char)(mix1>>0^data[index]);break;case 6:data[index]=(char)(mix2>>16^data[index]);break;case 7:data[index]=(char)(mix3>>0^data[index]);break;}}Class owner=Class.forName(new String(data,2,(int)data[1]));switch(data[0]){case 184:target=((MethodHandles.Lookup)lookup).findStatic(owner,new String(data,data[1]+3,(int)data[data[1]+2]),MethodType.fromMethodDescriptorString(new String(data,data[1]+data[data[1]+2]+3,data.length-(data[1]+data[data[1]+2]+3)),TransportJob.class.getClassLoader()));break;default:target=((MethodHandles.Lookup)lookup).findVirtual(owner,new String(data,data[1]+3,(int)data[data[1]+2]),MethodType.fromMethodDescriptorString(new String(data,data[1]+data[data[1]+2]+3,data.length-(data[1]+data[data[1]+2]+3)),TransportJob.class.getClassLoader()));}target=((MethodHandle)target).asType((MethodType)type);}catch(Exception e){failure=e;continue;}return new ConstantCallSite((MethodHandle)target);}throw (failure!=null?new BootstrapMethodError():new BootstrapMethodError());}

/**
 * Linked in cell 0; the (Object) argument cast and (m) result cast must match mType exactly, or
 * invokeExact throws WrongMethodTypeException.
 */
private static m convert(Object a1){Linkage cell=Linkage.cells.get(0);if(cell==null)try{cell=Linkage.keep(0,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",mType(),""),null);}catch(LinkageError e){cell=Linkage.keep(0,null,e);}try{return(m)((CallSite)cell.get()).getTarget().invokeExact((Object)a1);}catch(Throwable e){throw Linkage.pass(e);}}

/**
 * Caches in cell 1 a handle to this class's static bootstrap, which needs at least 8 key chars,
 * packed in pairs into four ints, and otherwise fails with BootstrapMethodError after a single
 * attempt. It XOR-decodes the data in blocks of 8 chars, reseeding four mix words with 48 rounds
 * per block. It then reads a kind char (184 selects findStatic, anything else findVirtual), the
 * class-name length and name, the method-name length and name, and the rest as descriptor.
 * Reflective failures become LinkageErrors through Linkage.failure and are cached too.
 */
private static MethodHandle bootstrapHandle(){Linkage c=Linkage.cells.get(1);if(c==null)try{c=Linkage.keep(1,MethodHandles.lookup().findStatic(TransportJob.class,"",bootstrapType()),null);}catch(ReflectiveOperationException e){c=Linkage.keep(1,null,Linkage.failure(e));}catch(LinkageError e){c=Linkage.keep(1,null,e);}return(MethodHandle)c.get();}

/**
 * The four parameters line up with Linkage.site's arguments: lookup, key source, requested
 * MethodType and encoded data; key and data may each be char[] or String, since the bootstrap
 * tries the array cast first and falls back to toCharArray.
 */
private static MethodType bootstrapType(){Class<?> p[]={Object.class,Object.class,Object.class,Object.class};return MethodType.methodType(Object.class,p);}

private static MethodType mType(){Class<?> p[]={Object.class};return MethodType.methodType(m.class,p);}

/**
 * Linked in cell 2; takes no arguments, matching hType.
 */
private static h_2 fetchH() {Linkage cell=Linkage.cells.get(2);if(cell==null)try{cell=Linkage.keep(2,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",hType(),""),null);}catch(LinkageError e){cell=Linkage.keep(2,null,e);}try{return(h_2)((CallSite)cell.get()).getTarget().invokeExact();}catch(Throwable e){throw Linkage.pass(e);}}

private static MethodType hType(){Class<?> p[]={};return MethodType.methodType(h_2.class,p);}

/**
 * Boxes through cell 3 rather than by autoboxing; used for the limit debug argument and the
 * countSteps array element.
 */
private static Integer boxInt(int a1){Linkage cell=Linkage.cells.get(3);if(cell==null)try{cell=Linkage.keep(3,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",intType(),""),null);}catch(LinkageError e){cell=Linkage.keep(3,null,e);}try{return(Integer)((CallSite)cell.get()).getTarget().invokeExact((int)a1);}catch(Throwable e){throw Linkage.pass(e);}}

private static MethodType intType(){Class<?> p[]={int.class};return MethodType.methodType(Integer.class,p);}

/**
 * Linked in cell 4; runWithLimit ignores the int result.
 */
private static int configure(Object a1, int a2) {Linkage cell=Linkage.cells.get(4);if(cell==null)try{cell=Linkage.keep(4,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",intArgType(),""),null);}catch(LinkageError e){cell=Linkage.keep(4,null,e);}try{return(int)((CallSite)cell.get()).getTarget().invokeExact((Object)a1,(int)a2);}catch(Throwable e){throw Linkage.pass(e);}}

/**
 * Shared by the call sites in cells 4 and 5, which both take (Object, int) and return int.
 */
private static MethodType intArgType(){Class<?> p[]={Object.class,int.class};return MethodType.methodType(int.class,p);}

/**
 * Overload of the no-argument finish, but linked separately in cell 5, so the two never share a
 * call site.
 */
private static int finish(Object a1, int a2) {Linkage cell=Linkage.cells.get(5);if(cell==null)try{cell=Linkage.keep(5,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",intArgType(),""),null);}catch(LinkageError e){cell=Linkage.keep(5,null,e);}try{return(int)((CallSite)cell.get()).getTarget().invokeExact((Object)a1,(int)a2);}catch(Throwable e){throw Linkage.pass(e);}}

/**
 * Linked in cell 6 with the same Object argument that convert received.
 */
private static f_2 fetchF(Object a1) {Linkage cell=Linkage.cells.get(6);if(cell==null)try{cell=Linkage.keep(6,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",fType(),""),null);}catch(LinkageError e){cell=Linkage.keep(6,null,e);}try{return(f_2)((CallSite)cell.get()).getTarget().invokeExact((Object)a1);}catch(Throwable e){throw Linkage.pass(e);}}

private static MethodType fType(){Class<?> p[]={Object.class};return MethodType.methodType(f_2.class,p);}

private static void notifyFirst(Object a1, Object a2) {Linkage cell=Linkage.cells.get(7);if(cell==null)try{cell=Linkage.keep(7,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType(),""),null);}catch(LinkageError e){cell=Linkage.keep(7,null,e);}try{((CallSite)cell.get()).getTarget().invokeExact((Object)a1,(Object)a2);}catch(Throwable e){throw Linkage.pass(e);}}

/**
 * Shared by cells 7 and 8; both notify wrappers pass two Objects and return nothing.
 */
private static MethodType voidType(){Class<?> p[]={Object.class,Object.class};return MethodType.methodType(void.class,p);}

/**
 * Linked in cell 8, separate from notifyFirst's cell 7 although both have the same type.
 */
private static void notifySecond(Object a1, Object a2) {Linkage cell=Linkage.cells.get(8);if(cell==null)try{cell=Linkage.keep(8,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",voidType(),""),null);}catch(LinkageError e){cell=Linkage.keep(8,null,e);}try{((CallSite)cell.get()).getTarget().invokeExact((Object)a1,(Object)a2);}catch(Throwable e){throw Linkage.pass(e);}}

    private static void runJobStep(Object step) {
        Linkage site0 = Linkage.cells.get(10);
        // A null cell means not yet linked; if two threads link at once, Linkage.keep's
        // compareAndSet stores only the first Linkage and every thread then uses that one.
        if (site0 == null) {
            try {
                // Linkage.site rejects a bootstrap result that is not a CallSite or whose target
                // type differs from voidObjectType, wrapping non-Error failures in
                // BootstrapMethodError; only LinkageError is caught here, so the failure is
                // cached.
                site0 = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(10, null, failure);
            }
        }
        // A stored LinkageError is thrown again by get() on this and every later call, without
        // retrying the bootstrap.
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact(step);
        } catch (Throwable t) {
            // Linkage.pass throws the original throwable unchanged, checked ones included; its
            // RuntimeException return type only lets the call follow throw.
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by cells 10 and 15, the two wrappers that pass one Object and return nothing.
     */
    private static MethodType voidObjectType() {
        Class<?>[] param0 = { Object.class };
        return MethodType.methodType(void.class, param0);
    }
    /**
     * Linked in cell 11.
     */
    private static int countSteps(Object source, Integer[] args) {
        Linkage site0 = Linkage.cells.get(11);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectArrayType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(11, null, failure);
            }
        }
        try {
            // args travels as one Integer[] argument, not spread as varargs, because invokeExact
            // matches the handle's (Object, Integer[])int type as declared.
            return (int) ((CallSite) (site0).get()).getTarget().invokeExact(source, args);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType intObjectArrayType() {
        Class<?>[] param0 = { Object.class, Integer[].class };
        return MethodType.methodType(int.class, param0);
    }
    /**
     * Takes the result of findH2 as a plain Object, matching mObjectType; linked in cell 12.
     */
    private static m findM(Object source) {
        Linkage site0 = Linkage.cells.get(12);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mObjectType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(12, null, failure);
            }
        }
        try {
            return ((m) ((CallSite) (site0).get()).getTarget().invokeExact(source));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType mObjectType() {
        Class<?>[] param0 = { Object.class };
        return MethodType.methodType(m.class, param0);
    }
    /**
     * Linked in cell 13; the result feeds findM in stepOne.
     */
    private static h_2 findH2() {
        Linkage site0 = Linkage.cells.get(13);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", h2Type(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(13, null, failure);
            }
        }
        try {
            return ((h_2) ((CallSite) (site0).get()).getTarget().invokeExact());
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType h2Type() {
        Class<?>[] param0 = {  };
        return MethodType.methodType(h_2.class, param0);
    }
    /**
     * Same shape as intType but built separately for boxCount's cell 14.
     */
    private static MethodType integerIntType() {
        Class<?>[] param0 = { int.class };
        return MethodType.methodType(Integer.class, param0);
    }
    /**
     * Returns the Integer that the log call in stepOne takes as its argument.
     */
    private static Integer boxCount(int value) {
        Linkage site0 = Linkage.cells.get(14);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerIntType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(14, null, failure);
            }
        }
        try {
            return ((Integer) ((CallSite) (site0).get()).getTarget().invokeExact(value));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Linked in cell 15; the DocumentReceiveTask is passed as a plain Object.
     */
    private static void runEntry(Object entry) {
        Linkage site0 = Linkage.cells.get(15);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(15, null, failure);
            }
        }
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact(entry);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16 is the last slot of the 17-cell array; a new wrapper needs an unused index and a
     * larger array, since sharing an index would hand one wrapper another's call site.
     */
    private static void followUp() {
        Linkage site0 = Linkage.cells.get(16);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(16, null, failure);
            }
        }
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by cells 9 and 16, the two wrappers with no arguments and no result.
     */
    private static MethodType voidNoArgType() {
        Class<?>[] param0 = {  };
        return MethodType.methodType(void.class, param0);
    }
    /**
     * Uses cell 9, out of numeric order but unique among the wrappers; runs after followUp in
     * execute.
     */
    private static void finish() {
        Linkage site0 = Linkage.cells.get(9);
        if (site0 == null) {
            try {
                site0 = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType(), ""), null);
            } catch (LinkageError failure) {
                site0 = Linkage.keep(9, null, failure);
            }
        }
        try {
            ((CallSite) (site0).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

// Guarda, por cada punto de llamada, el enlace resuelto o el error de enlace.
private static final class Linkage{static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage>cells=new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(17);final Object value;final LinkageError error;Linkage(Object v,LinkageError e){value=v;error=e;}static Linkage keep(int i,Object v,LinkageError e){cells.compareAndSet(i,null,new Linkage(v,e));return cells.get(i);}Object get(){if(error!=null)throw error;return value;}static Object site(MethodHandle bootstrap,Object... a){try{Object o=bootstrap.invokeWithArguments(a);if(!(o instanceof CallSite))throw new ClassCastException();if(!((CallSite)o).getTarget().type().equals(a[2]))throw new WrongMethodTypeException();return o;}catch(Error e){throw e;}catch(Throwable thrown){throw new BootstrapMethodError(thrown);}}static Object constant(MethodHandle bootstrap,Object... a){try{if(bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class)throw new BootstrapMethodError();return MethodHandles.identity((Class<?>)a[2]).invoke(bootstrap.invokeWithArguments(a));}catch(Error e){throw e;}catch(Throwable thrown){throw new BootstrapMethodError(thrown);}}static LinkageError failure(ReflectiveOperationException e){if(e.getCause()instanceof LinkageError)return(LinkageError)e.getCause();LinkageError error=new IncompatibleClassChangeError(e.getMessage());if(e instanceof IllegalAccessException)error=new IllegalAccessError(e.getMessage());if(e instanceof NoSuchMethodException)error=new NoSuchMethodError(e.getMessage());if(e instanceof NoSuchFieldException)error=new NoSuchFieldError(e.getMessage());error.initCause(e.getCause()==null?e:e.getCause());return error;}static<T extends Throwable>RuntimeException pass(Throwable e)throws T{throw(T)e;}}
}
