/*
 * Sends one HTTP request carrying three caller-supplied strings to an endpoint and returns the
 * reply body as text. The public method a(String, String, String) works out the endpoint, opens a
 * connection, builds a boundary-separated body through a PrintWriter over the connection's output
 * stream, reads the reply with IOUtils and throws unless the status is 200. Most steps of that
 * request run through a private callN helper whose target is linked lazily. Each helper gets the
 * bootstrap from bootstrapHandle, runs it through Linkage.site and caches the resulting call site,
 * or the linkage error, in its own cell of Linkage.cells. An optional endpoint set by a(String)
 * overrides the derived one and also drives the instance's hostname check.
 */
package es.zensavia.transport.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.slf4j.LoggerFactory;

/**
 * Instances hold only endpoint and hostnameVerifier; everything else is static, so all instances
 * share the same derivation values, charset and linkage cache.
 */
public class a {

  /**
   * Static initializers run in textual order at class initialization, so this block runs before
   * the string fields below get their values; the logger it obtains is not stored in any field.
   */
  static
  {
    LoggerFactory.getLogger( a.class);
  }
  /**
   * First element of the array given to call0 when no endpoint has been set; assigned once at
   * class initialization and not reassigned anywhere in this class.
   */
  private static String
    appId = a$a.T("");

  /**
   * Public and not final, so code outside this class can replace it; a new value takes effect on
   * the next request that derives its endpoint, as the second element given to call0.
   */
  public static String
    a_2 = a$a.T("");

  /**
   * Third element given to call0 with appId and a_2; like them it is read only while deriving the
   * endpoint and is never passed to the body helpers.
   */
  private static String
    appSecret = a$a.T("");

  /**
   * First argument to call0, combined there with the three values above; the resulting string is
   * then parsed by new URL, so it must form a well-formed URL or the request fails before
   * connecting.
   */
  private static String
    urlTemplate = a$a.T("");

  /**
   * Null until a(String) is called. When non-null it replaces the derived endpoint, and because
   * the anonymous hostnameVerifier reads this same field, it also names the only host that
   * verifier accepts.
   */
  private String
    endpoint;

  /**
   * When true, HTTPS connections get this instance's hostnameVerifier before any other setup;
   * plain HTTP connections skip that step either way.
   */
  private static boolean
    verifyHost = true;

  /**
   * One charset name serves three roles: it encodes the body through OutputStreamWriter, it is
   * appended into a line of each body section, and it decodes the reply in IOUtils.toString. An
   * unknown name makes OutputStreamWriter throw UnsupportedEncodingException before any body line
   * is produced.
   */
  private static String
    charset = a$a.T("");

  /**
   * Stores the override endpoint; passing null brings back the derived endpoint and the default
   * hostname check. The value is not validated here, so a malformed string only fails when a
   * request parses it with new URL.
   */
  public final void a( String endpoint)
  {
    this.endpoint = endpoint;
  }

  /**
   * Sends text, project and model, in that order, as three body sections and returns the reply
   * decoded with charset. IOException from parsing, connecting, writing or reading reaches the
   * caller unwrapped, through Linkage.pass, and a status other than 200 becomes a
   * RuntimeException. Each call opens its own connection; only the linkage cache is kept between
   * calls.
   */
  public final String a( String model, String text, String project) throws IOException
  {
    // The override wins whenever it is set; otherwise call0 builds the endpoint from urlTemplate
    // and the array {appId, a_2, appSecret}. The derived value stays local, so this.endpoint
    // remains null and the hostname check below falls back to the platform default verifier.
    String endpoint = (this.endpoint != null ? this.endpoint :
      call0( urlTemplate, new Object[] { appId, a_2, appSecret}));
    // A long from call2, which takes no arguments, is turned into the boundary string by call1;
    // the same boundary then goes into call8's value and every section line, so they match by
    // construction.
    String boundary = call1( call2());
    // Line terminator appended after every body line; computing it once keeps all line endings
    // identical.
    String crlf = a$a$1.n("");
    // Parsed before the try, so a MalformedURLException here leaves no connection and skips the
    // finally block.
    URL url = new URL( endpoint);
    // The cast also runs before the try; if call3 yields a URLConnection that is not an
    // HttpURLConnection, ClassCastException is thrown and call80 never runs.
    HttpURLConnection connection = (HttpURLConnection) call3( url);
    // The finally below passes the connection to call80 on every exit from this point, whether by
    // return, IOException or the status RuntimeException.
    try
    {
      // The instance verifier is installed only for HTTPS connections, and before any flag or
      // value is set, so it is in place before call11 is asked for the output stream.
      if( verifyHost && connection instanceof HttpsURLConnection)
      {
        call4( (HttpsURLConnection) connection, hostnameVerifier);
      }
      // call5, call6 and call7 each take the connection and a boolean; the flags given are false,
      // false and true, and each has its own cell (6, 7 and 8) although all three share
      // methodType6.
      call5( connection, false);
      call6( connection, false);
      call7( connection, true);
      // call8 gets the connection, a constant string and a second string built from a constant
      // prefix plus boundary through call10 and then call9; this is where the boundary first
      // leaves the method.
      call8( connection, a$a$1.n(""),
        call9( call10( new StringBuilder( a$a$1.n("")),
        boundary)));
      // The stream from call11 carries the body; it is closed explicitly below, after the writer
      // on the success path and after recording outFailure on the failure path.
      OutputStream out = call11( connection);
      // Holds the throwable that ended the writer block, so the close in the outer catch can pass
      // a close failure to call67 together with it and still rethrow the original.
      Throwable outFailure = null;
      try
      {
        try
        {
          // Autoflush is on, which in PrintWriter applies to println, printf and format; the
          // encoding is charset, and this constructor is the first place an invalid charset name
          // fails.
          PrintWriter writer = new PrintWriter( new OutputStreamWriter( out, charset), true);
          // Mirrors outFailure one level in: set only by the innermost catch and read by the catch
          // that closes the writer.
          Throwable writerFailure = null;
          try
          {
            try
            {
              // The innermost call runs first: call15 appends boundary to a constant prefix,
              // call14 turns the builder into a String, call13 gets it with the writer and returns
              // the writer, and call12 gets crlf. The same four-step shape opens the second and
              // third sections.
              call12( call13( writer, call14( call15( new StringBuilder( a$a$1.n("")), boundary))),
                crlf);
              // A constant line for the first section goes to call17, whose returned writer then
              // gets crlf through call16.
              call16( call17( writer, a$a$1.n("")), crlf);
              // The charset name is appended to a constant prefix and given as the section's next
              // line, so the section names the same encoding that OutputStreamWriter applies to
              // it.
              call18( call19( writer, call20( call21( new StringBuilder( a$a$1.n("")), charset))), crlf);
              // A bare crlf closes the section's descriptive lines; the value follows on its own
              // line.
              call22( writer, crlf);
              // call25 gets text, call24 gets crlf, and call23 receives the writer returned by
              // that chain.
              call23( call24( call25( writer, text), crlf));
              // The second section repeats the first's layout with its own helpers, cells 27 to
              // 38, because every call site is linked and cached separately.
              call26( call27( writer, call28( call29( new StringBuilder( a$a$1.n("")), boundary))),
                crlf);
              call30( call31( writer, a$a$1.n("")), crlf);
              call32( call33( writer, call34( call35( new StringBuilder( a$a$1.n("")), charset))), crlf);
              call36( writer, crlf);
              // project uses the same chain shape as text: value, crlf, then call37 on the
              // returned writer.
              call37( call38( call39( writer, project), crlf));
              // The third section opens with boundary again; its helpers occupy cells 41 to 57.
              call40( call41( writer, call42( call43( new StringBuilder( a$a$1.n("")), boundary))),
                crlf);
              call44( call45( writer, a$a$1.n("")), crlf);
              call46( call47( writer, call48( call49( new StringBuilder( a$a$1.n("")), charset))), crlf);
              // Unlike the first two sections, the blank line here goes through call51 and the
              // writer it returns goes straight to call50, and the value is then handed to call52
              // instead of a chained writer helper.
              call50( call51( writer, crlf));
              // call52 has the void type methodType5, so nothing is chained from this step and the
              // next line starts again from writer.
              call52( writer, model);
              // crlf after model, then call53 on the returned writer, matching the tail of the
              // text and project chains.
              call53( call54( writer, crlf));
              // Closing line: boundary is appended after one constant (call59) and before another
              // (call58), call57 builds the String, and crlf follows.
              call55( call56( writer, call57( call58( call59( new StringBuilder( a$a$1.n("")), boundary),
                a$a$1.n("")))), crlf);
              // call60 and call61 each get the writer once more after the closing line and before
              // the normal-path close by call65.
              call60( writer);
              call61( writer);
            }
            catch( Throwable thrown)
            {
              // Every throwable from the section lines lands here first, is recorded and is
              // rethrown to the enclosing catch, which uses the record to close the writer.
              writerFailure = thrown;
              throw thrown;
            }
          }
          catch( Throwable thrown)
          {
            // close the writer without hiding the failure that ended the writes
            if( writerFailure != null)
            {
              try
              {
                // Closing can fail too; that failure goes to call63 along with writerFailure
                // instead of escaping, and the throw at the end of this catch still carries the
                // failure from the section lines.
                call62( writer);
              }
              catch( Throwable closeFailure)
              {
                call63( writerFailure, closeFailure);
              }
            }
            else
            {
              // Taken when this catch is entered with writerFailure still null; call64 gets the
              // writer and any failure from it propagates.
              call64( writer);
            }
            // Rethrown after the close, so the enclosing catch records it as outFailure and closes
            // out as well; a single failure therefore closes both the writer and the stream.
            throw thrown;
          }
          // Normal path: the writer is closed once here through call65, then control moves on to
          // the stream's own close.
          call65( writer);
        }
        catch( Throwable thrown)
        {
          // Reached both by failures rethrown from the writer block and by one thrown while
          // constructing the writer, such as UnsupportedEncodingException for a bad charset name.
          outFailure = thrown;
          throw thrown;
        }
      }
      catch( Throwable thrown)
      {
        // out comes from call11 and is checked for null before closing, here and on the success
        // path below.
        if( out != null)
        {
          if( outFailure != null)
          {
            try
            {
              // Same pattern as the writer: a failing close of out goes to call67 together with
              // outFailure rather than replacing it.
              call66( out);
            }
            catch( Throwable closeFailure)
            {
              call67( outFailure, closeFailure);
            }
          }
          else
          {
            // No recorded failure: out goes to call68, and a failure from it propagates.
            call68( out);
          }
        }
        // The original failure propagates to the finally, which passes the connection to call80;
        // no status or reply is read after a failure while sending.
        throw thrown;
      }
      // Success path: out is closed here, after the writer and before the status is requested.
      if( out != null)
      {
        call69( out);
      }
      // The status from call70 is taken before call71 supplies the reply stream, but it is
      // compared with 200 only after that stream has been read and closed.
      int responseCode = call70( connection);
      InputStream input = call71( connection);
      // Records the read failure so that a failing close can be passed to call73 with it.
      Throwable inputFailure = null;
      String response;
      try
      {
        try
        {
          // IOUtils.toString reads the stream to its end and decodes it with charset, so the whole
          // reply is held in memory as one String.
          response = IOUtils.toString( input, charset);
        }
        catch( Throwable thrown)
        {
          inputFailure = thrown;
          throw thrown;
        }
      }
      catch( Throwable thrown)
      {
        if( input != null)
        {
          if( inputFailure != null)
          {
            try
            {
              // A failing close goes to call73 together with inputFailure; the read failure is
              // then rethrown.
              call72( input);
            }
            catch( Throwable closeFailure)
            {
              call73( inputFailure, closeFailure);
            }
          }
          else
          {
            // No recorded failure: input goes to call74 directly.
            call74( input);
          }
        }
        // Propagates to the finally; responseCode, already read, is never compared on this path.
        throw thrown;
      }
      if( input != null)
      {
        // Success-path close by call75 comes before the status check, so a non-200 reply still
        // releases its stream.
        call75( input);
      }
      // Only exactly 200 counts as success: a reply with status 201 or 204 is read, closed and
      // then rejected here just like a 500.
      if( responseCode != HttpURLConnection.HTTP_OK)
      {
        // The message is built from a constant, endpoint, a second constant and the numeric code,
        // which call77 takes as an int; the reply body read above is not part of it.
        throw new RuntimeException( call76( call77( call78( call79( new StringBuilder( a$a$1.n("")),
          endpoint), a$a$1.n("")), responseCode)));
      }
      // Returned only after the status check; the finally still runs before the caller receives
      // the value.
      return response;
    }
    finally
    {
      // Runs on every exit from the try, including the RuntimeException thrown for a bad status.
      call80( connection);
    }
  }

  /**
   * Reads the instance field endpoint at handshake time, not a value captured at request start, so
   * calling a(String) while a request is in flight changes what this verifier accepts.
   */
  private final HostnameVerifier
    hostnameVerifier
    = new HostnameVerifier()
  {
    public boolean verify( String hostname, SSLSession sslSession)
    {
      // No override set, which also covers every request whose endpoint was derived: the platform
      // default verifier decides alone.
      if( endpoint == null)
      {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify( hostname, sslSession);
      }
      URL baseUrl;
      try
      {
        // The endpoint is parsed again on each handshake; nothing is cached between calls.
        baseUrl = new URL( endpoint);
      }
      catch( MalformedURLException malformed)
      {
        // An override that cannot be parsed fails the handshake with an unchecked exception rather
        // than returning false.
        throw new RuntimeException( malformed);
      }
      // Both checks must pass: the name must equal the override's host exactly, and the default
      // verifier must accept the session. String.equals is case-sensitive, so a handshake naming
      // the same host in upper case fails here.
      return hostname.equals( baseUrl.getHost())
        && HttpsURLConnection.getDefaultHostnameVerifier().verify( hostname, sslSession);
    }
  };

  // Call-site bootstrap: decodes the descriptor in `encoded` with a key taken from `name`
  // and links the static or virtual method it names, adapted to `type`.
  private static Object AA( Object lookup, Object name, Object type, Object encoded)
  { boolean tried=false;
    // tried is set true at the top of the body, so a caught exception's continue re-tests the
    // condition, leaves the loop and reaches the BootstrapMethodError below; the body runs at most
    // once.
    while(!tried)
    { MethodHandle link;
      try
      { tried=true;
        // The four mixing words start at zero on every call and carry over from one 8-character
        // block to the next, so each block's mask depends on every round run before it.
        int h0=0,h1=0,h2=0,h3=0;
        // Four 32-bit key words, each packing two consecutive name characters with the
        // higher-indexed one in the upper half: codes 0x0041 at index 0 and 0x0042 at index 1 give
        // key[0] = 0x00420041.
        int[] key=new int[4];
        char[] seed;
        // name may arrive as a char[] or a String; any other type, or a name shorter than 8
        // characters, throws and ends in BootstrapMethodError.
        try{ seed=(char[])name; }
        catch(Exception notChars){ seed=((String)name).toCharArray(); }
        key[0]=seed[1]<<16|seed[0];
        key[1]=seed[3]<<16|seed[2];
        key[2]=seed[5]<<16|seed[4];
        key[3]=seed[7]<<16|seed[6];
        char[] data;
        // A char[] is decoded in place, so the caller's array is overwritten; a String is first
        // copied by toCharArray and left intact.
        try{ data=(char[])encoded; }
        catch(Exception notChars){ data=((String)encoded).toCharArray(); }
        // Walks the descriptor once, one character at a time; a fresh mask is mixed at indices 0,
        // 8, 16 and so on.
        for(int index=0,limit=data.length;index<limit;index++)
        { if(index%8==0)
          { for(int turn=0;turn<=47;turn++)
            { h1+=h0+(h0<<6^h0>>8)+(key[turn%4]+turn);
              // 48 rounds per block, each updating the pairs h1/h0 and h3/h2 from each other with
              // shifts, XOR and the key word chosen by turn%4 plus the round number; all additions
              // wrap on int overflow.
              h0+=h1+(h1<<6^h1>>8)+(key[turn%4]+turn);
              h3+=h2+(h2<<6^h2>>8)+(key[turn%4]+turn);
              h2+=h3+(h3<<6^h3>>8)+(key[turn%4]+turn);
            }
          }
          // Even positions in a block take bits 16 to 31 of h0 or h2 (the shift, then the char
          // cast), odd positions the low 16 bits of h1 or h3; index 9, the second of its block,
          // uses the low half of h1.
          switch(index%8)
          { case 0: data[index]=(char)(h0>>16^data[index]);
                    break;
            case 1: data[index]=(char)(h1^data[index]);
                    break;
            case 2: data[index]=(char)(h2>>16^data[index]);
                    break;
            case 3: data[index]=(char)(h3^data[index]);
                    break;
            case 4: data[index]=(char)(h0>>16^data[index]);
                    break;
            case 5: data[index]=(char)(h1^data[index]);
                    break;
            case 6: data[index]=(char)(h2>>16^data[index]);
                    break;
            case 7: data[index]=(char)(h3^data[index]);
                    break;
          }
        }
        // Decoded layout: data[0] selects the lookup kind, data[1] is the class-name length n, the
        // class name fills indices 2 to n+1, data[n+2] is the method-name length m, the name
        // starts at n+3 and the method descriptor fills the rest. With n = 5 and m = 4, the name
        // spans 8 to 11 and the descriptor starts at 12.
        Class carrier=Class.forName( new String( data, 2, (int) data[1]));
        // The value 184 selects findStatic; every other value selects findVirtual, whose handle
        // takes the receiver as its first parameter.
        switch( data[0])
        {
          case 184:
          {
            // The descriptor string is resolved with this class's class loader, so classes named
            // in it must be visible to that loader; access is checked against the lookup passed in
            // by the caller.
            link=((MethodHandles.Lookup)lookup).findStatic( carrier, new String( data,
              data[1]+3, (int) data[data[1]+2]),
              MethodType.fromMethodDescriptorString( new String( data,
              data[1]+data[data[1]+2]+3, data.length-(data[1]+data[data[1]+2]+3)),
              a.class.getClassLoader()));
            break;
          }
          default:
          {
            // For a virtual method the handle's type gains carrier as a leading receiver
            // parameter, which asType below adapts to the Object parameter the helper passes.
            link=((MethodHandles.Lookup)lookup).findVirtual( carrier, new String( data,
              data[1]+3, (int) data[data[1]+2]),
              MethodType.fromMethodDescriptorString( new String( data,
              data[1]+data[data[1]+2]+3, data.length-(data[1]+data[data[1]+2]+3)),
              a.class.getClassLoader()));
            break;
          }
        }
        // Adapts the linked handle to exactly the requested type, for example casting Object
        // arguments or boxing; an impossible adaptation throws WrongMethodTypeException, caught
        // below like any other failure.
        link=link.asType((MethodType)type);
      }
      catch(Exception escaped){ continue; }
      // A ConstantCallSite never changes target, so each site is resolved once and the type check
      // in Linkage.site sees exactly the requested type.
      return new ConstantCallSite(link);
    }
    // Reached only after a caught exception; the error carries no cause, so the underlying failure
    // is not visible to callers.
    throw new BootstrapMethodError();
  }

  /**
   * Each cell holds an immutable pair, and every caller below sets either value or error, never
   * both, so a cell answers every later call the same way or throws the same error each time.
   */
  private static final class Linkage
  { // One cell per call site, holding the linked value or the error met while linking it.
    /**
     * Cell 0 belongs to call0, cell 1 to the bootstrap handle and cell n+1 to calln for n from 1
     * to 80, which uses all 82 cells; a new helper needs a cell no other helper uses.
     */
    static final AtomicReferenceArray<Linkage> cells
      =new AtomicReferenceArray<Linkage>(82);
    final Object value; final LinkageError error;
    Linkage(Object value,LinkageError error){this.value=value;this.error=error;}
    /**
     * Publishes the first result only: compareAndSet succeeds only while the cell is empty, and
     * the read afterwards returns whichever Linkage won, so two threads linking at once both use
     * the same site even if each built its own.
     */
    static Linkage keep(int cell,Object value,LinkageError error){
      cells.compareAndSet(cell,null,new Linkage(value,error)); return cells.get(cell);
    }
    /**
     * A cached error is thrown again on every access, so a failed link is never retried while the
     * class stays loaded.
     */
    Object get(){ if(error!=null){throw error;} return value; }

    // Runs the bootstrap and checks that the call site's target has the type the site needs.
    static Object site(MethodHandle bootstrap,Object... args){
      // args are lookup, name, type and descriptor, the order AA declares; args[2] is the type the
      // helper later relies on for invokeExact.
      try{
        Object created=bootstrap.invokeWithArguments(args);
        // A bootstrap returning anything other than a CallSite is rejected; the ClassCastException
        // becomes a BootstrapMethodError in the catch below.
        if(!(created instanceof CallSite)){ throw new ClassCastException(); }
        // Exact equality is needed because the helpers use invokeExact, which fails unless the
        // target's type matches the call's static types exactly.
        if(!((CallSite)created).getTarget().type().equals(args[2])){
          throw new WrongMethodTypeException();
        }
        return created;
      }catch(Error severe){ throw severe; }
      catch(Throwable escaped){ throw new BootstrapMethodError(escaped); }
    }

    // Runs a constant bootstrap and converts its value to the declared type.
    static Object constant(MethodHandle bootstrap,Object... args){
      try{
        // The bootstrap must take at least two parameters with a Lookup first; otherwise it is
        // rejected before being invoked.
        if(bootstrap.type().parameterCount()<2
           ||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class){
          throw new BootstrapMethodError();
        }
        // invoke on the identity handle for the class in args[2] converts the bootstrap's result,
        // so a value of the wrong type throws ClassCastException, which is then wrapped as
        // BootstrapMethodError.
        return MethodHandles.identity((Class<?>)args[2])
          .invoke(bootstrap.invokeWithArguments(args));
      }catch(Error severe){ throw severe; }
      catch(Throwable escaped){ throw new BootstrapMethodError(escaped); }
    }

    // Maps a reflective lookup failure to the matching linkage error.
    static LinkageError failure(ReflectiveOperationException escaped){
      // A LinkageError already carried as the cause is returned as is, so callers see the error
      // the VM raised.
      if(escaped.getCause() instanceof LinkageError){
        return (LinkageError)escaped.getCause();
      }
      // Default for any other reflective failure; the three checks below replace it for access,
      // missing-method and missing-field failures.
      LinkageError converted=new IncompatibleClassChangeError(escaped.getMessage());
      if(escaped instanceof IllegalAccessException){ converted=new IllegalAccessError
        (escaped.getMessage()); }
      if(escaped instanceof NoSuchMethodException){ converted=new NoSuchMethodError
        (escaped.getMessage()); }
      if(escaped instanceof NoSuchFieldException){ converted=new NoSuchFieldError
        (escaped.getMessage()); }
      // Keeps the underlying cause when there is one, else the reflective exception itself, so the
      // original failure stays on the chain.
      converted.initCause(escaped.getCause()==null?escaped:escaped.getCause());
      return converted;
    }

    /**
     * Throws escaped unchanged: the cast to T is erased, so a checked IOException from a linked
     * target leaves the helper without wrapping and fits the throws clause of a(String, String,
     * String). The RuntimeException return type lets callers write throw pass(...); it never
     * returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable escaped) throws T
    { throw (T)escaped; }
  }

  /**
   * Cached in cell 1 and shared by every helper; a lookup failure is converted by Linkage.failure
   * and cached, so later helpers rethrow it instead of retrying.
   */
  private static MethodHandle bootstrapHandle()
  { Linkage bound=Linkage.cells.get(1);
    if(bound==null)
    { try
      { bound=Linkage.keep(1,MethodHandles.lookup().findStatic(a.class,"",methodType0()),null); }
      catch(ReflectiveOperationException escaped){ bound=Linkage.keep(1,null,Linkage.failure(escaped)); }
      catch(LinkageError escaped){ bound=Linkage.keep(1,null,escaped); }
    }
    return (MethodHandle)bound.get();
  }

  /**
   * Four Objects to Object, the parameter shape AA declares, used for the static lookup in
   * bootstrapHandle.
   */
  private static final java.lang.invoke.MethodType methodType0()
  { return java.lang.invoke.MethodType.methodType(Object.class,new Class[]
    { Object.class,Object.class,Object.class,Object.class});
  }

  /**
   * An Object and an Object[] to String, matching call0's parameters.
   */
  private static final java.lang.invoke.MethodType methodType1()
  { return java.lang.invoke.MethodType.methodType(String.class,new Class[]{Object.class,Object[].class});
  }

  /**
   * call1 only: long to String.
   */
  private static MethodType methodType2()
  { return MethodType.methodType( String.class, long.class);
  }

  /**
   * call2 only: no arguments and a long result, so the boundary source needs no input.
   */
  private static MethodType methodType3()
  { return MethodType.methodType( long.class, new Class[] { });
  }

  /**
   * call3 only: the URL as Object in, URLConnection out; the caller casts to HttpURLConnection
   * itself.
   */
  private static MethodType methodType4()
  { return MethodType.methodType( URLConnection.class, Object.class);
  }

  /**
   * Two Objects, no result: shared by call4, call52, call63, call67 and call73.
   */
  private static MethodType methodType5()
  { return MethodType.methodType( void.class, Object.class, Object.class);
  }

  /**
   * Object and boolean, no result: shared by call5, call6 and call7.
   */
  private static MethodType methodType6()
  { return MethodType.methodType( void.class, Object.class, boolean.class);
  }

  /**
   * Three Objects, no result: call8 only.
   */
  private static MethodType methodType7()
  { return MethodType.methodType( void.class, Object.class, Object.class, Object.class);
  }

  /**
   * Object to String: the builder-to-String step of call9, call14, call20, call28, call34, call42,
   * call48, call57 and call76.
   */
  private static MethodType methodType8()
  { return MethodType.methodType( String.class, Object.class);
  }

  /**
   * Two Objects to StringBuilder: every append-style helper except call77, which needs an int
   * parameter.
   */
  private static MethodType methodType9()
  { return MethodType.methodType( StringBuilder.class, Object.class, Object.class);
  }

  private static MethodType methodType10()
  { return MethodType.methodType( OutputStream.class, Object.class);
  }

  /**
   * Two Objects to PrintWriter: the chained writer helpers, each returning the writer for the next
   * call in its chain.
   */
  private static MethodType methodType11()
  { return MethodType.methodType( PrintWriter.class, Object.class, Object.class);
  }

  /**
   * Object to void: the single-argument helpers, including every helper on the close paths of
   * a(String, String, String) and call80 in its finally.
   */
  private static MethodType methodType12()
  { return MethodType.methodType( void.class, Object.class);
  }

  /**
   * call70 only: Object to int, matching the (int) cast on its invokeExact.
   */
  private static MethodType methodType13()
  { return MethodType.methodType( int.class, Object.class);
  }

  private static MethodType methodType14()
  { return MethodType.methodType( InputStream.class, Object.class);
  }

  /**
   * call77 only: a builder and an int to StringBuilder, so the status code is passed without
   * boxing.
   */
  private static MethodType methodType15()
  { return MethodType.methodType( StringBuilder.class, Object.class, int.class);
  }

  /**
   * Pattern shared by every callN helper: read its cell; if empty, link through bootstrapHandle
   * and Linkage.site and store the site or the LinkageError with keep; then call the target with
   * invokeExact. The parameters and the cast on the result must stay exactly as methodType1
   * describes, or invokeExact throws WrongMethodTypeException.
   */
  private static String call0( Object format,Object[] arguments)
  { Linkage bound=Linkage.cells.get(0);
    if(bound==null)
    { try
      { bound=Linkage.keep(0,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType1(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(0,null,escaped); }
    }
    // Any throwable, checked or not, leaves through Linkage.pass unchanged; a cached LinkageError
    // from bound.get is rethrown the same way because that call sits inside the try.
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(format,arguments); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * The parameter is a primitive long, matching methodType2, so call2's result reaches the target
   * without boxing.
   */
  private static String call1( long time)
  { Linkage bound=Linkage.cells.get(2);
    if(bound==null)
    { try
      { bound=Linkage.keep(2,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType2(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(2,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(time); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 3; returns the raw long that call1 receives in a(String, String, String).
   */
  private static long call2()
  { Linkage bound=Linkage.cells.get(3);
    if(bound==null)
    { try
      { bound=Linkage.keep(3,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType3(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(3,null,escaped); }
    }
    try{ return (long)((CallSite)bound.get()).getTarget().invokeExact(); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 4; the URL is passed as Object, and the linked target's own parameter type is reached
   * through asType in AA.
   */
  private static URLConnection call3( Object url)
  { Linkage bound=Linkage.cells.get(4);
    if(bound==null)
    { try
      { bound=Linkage.keep(4,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType4(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(4,null,escaped); }
    }
    try{ return (URLConnection)((CallSite)bound.get()).getTarget().invokeExact(url); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 5; receives the HTTPS connection and this instance's hostnameVerifier, and is called only
   * when verifyHost is true and the connection is HTTPS.
   */
  private static void call4( Object connection, Object verifier)
  { Linkage bound=Linkage.cells.get(5);
    if(bound==null)
    { try
      { bound=Linkage.keep(5,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType5(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(5,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(connection,verifier); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call5( Object connection, boolean flag)
  { Linkage bound=Linkage.cells.get(6);
    if(bound==null)
    { try
      { bound=Linkage.keep(6,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType6(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(6,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(connection,flag); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call6( Object connection, boolean flag)
  { Linkage bound=Linkage.cells.get(7);
    if(bound==null)
    { try
      { bound=Linkage.keep(7,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType6(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(7,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(connection,flag); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 8; the only one of the three flag helpers given true.
   */
  private static void call7( Object connection, boolean flag)
  { Linkage bound=Linkage.cells.get(8);
    if(bound==null)
    { try
      { bound=Linkage.keep(8,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType6(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(8,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(connection,flag); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 9; the only three-argument helper, called once per request before the output stream is
   * requested.
   */
  private static void call8( Object connection, Object name, Object value)
  { Linkage bound=Linkage.cells.get(9);
    if(bound==null)
    { try
      { bound=Linkage.keep(9,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType7(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(9,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(connection,name,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call9( Object builder)
  { Linkage bound=Linkage.cells.get(10);
    if(bound==null)
    { try
      { bound=Linkage.keep(10,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(10,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call10( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(11);
    if(bound==null)
    { try
      { bound=Linkage.keep(11,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(11,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 12; called after every setup helper, so all connection settings precede the body stream.
   */
  private static OutputStream call11( Object connection)
  { Linkage bound=Linkage.cells.get(12);
    if(bound==null)
    { try
      { bound=Linkage.keep(12,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType10(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(12,null,escaped); }
    }
    try{ return (OutputStream)((CallSite)bound.get()).getTarget().invokeExact(connection); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call12( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(13);
    if(bound==null)
    { try
      { bound=Linkage.keep(13,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(13,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call13( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(14);
    if(bound==null)
    { try
      { bound=Linkage.keep(14,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(14,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call14( Object builder)
  { Linkage bound=Linkage.cells.get(15);
    if(bound==null)
    { try
      { bound=Linkage.keep(15,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(15,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call15( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(16);
    if(bound==null)
    { try
      { bound=Linkage.keep(16,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(16,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call16( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(17);
    if(bound==null)
    { try
      { bound=Linkage.keep(17,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(17,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call17( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(18);
    if(bound==null)
    { try
      { bound=Linkage.keep(18,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(18,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call18( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(19);
    if(bound==null)
    { try
      { bound=Linkage.keep(19,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(19,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call19( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(20);
    if(bound==null)
    { try
      { bound=Linkage.keep(20,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(20,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call20( Object builder)
  { Linkage bound=Linkage.cells.get(21);
    if(bound==null)
    { try
      { bound=Linkage.keep(21,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(21,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call21( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(22);
    if(bound==null)
    { try
      { bound=Linkage.keep(22,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(22,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call22( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(23);
    if(bound==null)
    { try
      { bound=Linkage.keep(23,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(23,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 24; receives the writer at the end of the text chain.
   */
  private static void call23( Object target)
  { Linkage bound=Linkage.cells.get(24);
    if(bound==null)
    { try
      { bound=Linkage.keep(24,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(24,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call24( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(25);
    if(bound==null)
    { try
      { bound=Linkage.keep(25,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(25,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call25( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(26);
    if(bound==null)
    { try
      { bound=Linkage.keep(26,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(26,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call26( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(27);
    if(bound==null)
    { try
      { bound=Linkage.keep(27,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(27,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call27( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(28);
    if(bound==null)
    { try
      { bound=Linkage.keep(28,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(28,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call28( Object builder)
  { Linkage bound=Linkage.cells.get(29);
    if(bound==null)
    { try
      { bound=Linkage.keep(29,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(29,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call29( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(30);
    if(bound==null)
    { try
      { bound=Linkage.keep(30,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(30,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call30( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(31);
    if(bound==null)
    { try
      { bound=Linkage.keep(31,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(31,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call31( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(32);
    if(bound==null)
    { try
      { bound=Linkage.keep(32,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(32,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call32( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(33);
    if(bound==null)
    { try
      { bound=Linkage.keep(33,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(33,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call33( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(34);
    if(bound==null)
    { try
      { bound=Linkage.keep(34,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(34,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call34( Object builder)
  { Linkage bound=Linkage.cells.get(35);
    if(bound==null)
    { try
      { bound=Linkage.keep(35,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(35,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call35( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(36);
    if(bound==null)
    { try
      { bound=Linkage.keep(36,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(36,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call36( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(37);
    if(bound==null)
    { try
      { bound=Linkage.keep(37,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(37,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 38; receives the writer at the end of the project chain.
   */
  private static void call37( Object target)
  { Linkage bound=Linkage.cells.get(38);
    if(bound==null)
    { try
      { bound=Linkage.keep(38,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(38,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call38( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(39);
    if(bound==null)
    { try
      { bound=Linkage.keep(39,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(39,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call39( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(40);
    if(bound==null)
    { try
      { bound=Linkage.keep(40,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(40,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call40( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(41);
    if(bound==null)
    { try
      { bound=Linkage.keep(41,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(41,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call41( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(42);
    if(bound==null)
    { try
      { bound=Linkage.keep(42,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(42,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call42( Object builder)
  { Linkage bound=Linkage.cells.get(43);
    if(bound==null)
    { try
      { bound=Linkage.keep(43,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(43,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call43( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(44);
    if(bound==null)
    { try
      { bound=Linkage.keep(44,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(44,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call44( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(45);
    if(bound==null)
    { try
      { bound=Linkage.keep(45,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(45,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call45( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(46);
    if(bound==null)
    { try
      { bound=Linkage.keep(46,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(46,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call46( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(47);
    if(bound==null)
    { try
      { bound=Linkage.keep(47,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(47,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call47( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(48);
    if(bound==null)
    { try
      { bound=Linkage.keep(48,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(48,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call48( Object builder)
  { Linkage bound=Linkage.cells.get(49);
    if(bound==null)
    { try
      { bound=Linkage.keep(49,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(49,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call49( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(50);
    if(bound==null)
    { try
      { bound=Linkage.keep(50,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(50,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 51; receives the writer after the blank line of the model section.
   */
  private static void call50( Object target)
  { Linkage bound=Linkage.cells.get(51);
    if(bound==null)
    { try
      { bound=Linkage.keep(51,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(51,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call51( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(52);
    if(bound==null)
    { try
      { bound=Linkage.keep(52,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(52,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 53; gets the writer and model, sharing methodType5 with helpers that take unrelated
   * arguments.
   */
  private static void call52( Object target, Object argument)
  { Linkage bound=Linkage.cells.get(53);
    if(bound==null)
    { try
      { bound=Linkage.keep(53,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType5(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(53,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target,argument); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call53( Object target)
  { Linkage bound=Linkage.cells.get(54);
    if(bound==null)
    { try
      { bound=Linkage.keep(54,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(54,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call54( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(55);
    if(bound==null)
    { try
      { bound=Linkage.keep(55,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(55,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call55( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(56);
    if(bound==null)
    { try
      { bound=Linkage.keep(56,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(56,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static PrintWriter call56( Object writer, Object value)
  { Linkage bound=Linkage.cells.get(57);
    if(bound==null)
    { try
      { bound=Linkage.keep(57,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType11(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(57,null,escaped); }
    }
    try{ return (PrintWriter)((CallSite)bound.get()).getTarget().invokeExact(writer,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static String call57( Object builder)
  { Linkage bound=Linkage.cells.get(58);
    if(bound==null)
    { try
      { bound=Linkage.keep(58,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(58,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call58( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(59);
    if(bound==null)
    { try
      { bound=Linkage.keep(59,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(59,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call59( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(60);
    if(bound==null)
    { try
      { bound=Linkage.keep(60,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(60,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 61; first of the two helpers given the writer after the closing line.
   */
  private static void call60( Object target)
  { Linkage bound=Linkage.cells.get(61);
    if(bound==null)
    { try
      { bound=Linkage.keep(61,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(61,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call61( Object target)
  { Linkage bound=Linkage.cells.get(62);
    if(bound==null)
    { try
      { bound=Linkage.keep(62,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(62,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 63; used only when closing the writer after a failure from the section lines.
   */
  private static void call62( Object target)
  { Linkage bound=Linkage.cells.get(63);
    if(bound==null)
    { try
      { bound=Linkage.keep(63,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(63,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 64; gets writerFailure and then the close failure, in that order.
   */
  private static void call63( Object target, Object argument)
  { Linkage bound=Linkage.cells.get(64);
    if(bound==null)
    { try
      { bound=Linkage.keep(64,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType5(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(64,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target,argument); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call64( Object target)
  { Linkage bound=Linkage.cells.get(65);
    if(bound==null)
    { try
      { bound=Linkage.keep(65,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(65,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 66; the writer's success-path close.
   */
  private static void call65( Object target)
  { Linkage bound=Linkage.cells.get(66);
    if(bound==null)
    { try
      { bound=Linkage.keep(66,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(66,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call66( Object target)
  { Linkage bound=Linkage.cells.get(67);
    if(bound==null)
    { try
      { bound=Linkage.keep(67,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(67,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call67( Object target, Object argument)
  { Linkage bound=Linkage.cells.get(68);
    if(bound==null)
    { try
      { bound=Linkage.keep(68,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType5(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(68,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target,argument); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 69; closes out when no failure was recorded on the failure path.
   */
  private static void call68( Object target)
  { Linkage bound=Linkage.cells.get(69);
    if(bound==null)
    { try
      { bound=Linkage.keep(69,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(69,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call69( Object target)
  { Linkage bound=Linkage.cells.get(70);
    if(bound==null)
    { try
      { bound=Linkage.keep(70,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(70,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 71; its int result is compared with HttpURLConnection.HTTP_OK only after the reply has
   * been read.
   */
  private static int call70( Object connection)
  { Linkage bound=Linkage.cells.get(71);
    if(bound==null)
    { try
      { bound=Linkage.keep(71,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType13(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(71,null,escaped); }
    }
    try{ return (int)((CallSite)bound.get()).getTarget().invokeExact(connection); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 72; supplies the stream that IOUtils.toString reads.
   */
  private static InputStream call71( Object connection)
  { Linkage bound=Linkage.cells.get(72);
    if(bound==null)
    { try
      { bound=Linkage.keep(72,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType14(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(72,null,escaped); }
    }
    try{ return (InputStream)((CallSite)bound.get()).getTarget().invokeExact(connection); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call72( Object target)
  { Linkage bound=Linkage.cells.get(73);
    if(bound==null)
    { try
      { bound=Linkage.keep(73,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(73,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 74; gets inputFailure and then the close failure of input.
   */
  private static void call73( Object target, Object argument)
  { Linkage bound=Linkage.cells.get(74);
    if(bound==null)
    { try
      { bound=Linkage.keep(74,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType5(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(74,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target,argument); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call74( Object target)
  { Linkage bound=Linkage.cells.get(75);
    if(bound==null)
    { try
      { bound=Linkage.keep(75,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(75,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static void call75( Object target)
  { Linkage bound=Linkage.cells.get(76);
    if(bound==null)
    { try
      { bound=Linkage.keep(76,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(76,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(target); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 77; builds the message of the status RuntimeException.
   */
  private static String call76( Object builder)
  { Linkage bound=Linkage.cells.get(77);
    if(bound==null)
    { try
      { bound=Linkage.keep(77,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType8(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(77,null,escaped); }
    }
    try{ return (String)((CallSite)bound.get()).getTarget().invokeExact(builder); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 78; appends the status code as a primitive int, matching methodType15.
   */
  private static StringBuilder call77( Object builder, int code)
  { Linkage bound=Linkage.cells.get(78);
    if(bound==null)
    { try
      { bound=Linkage.keep(78,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType15(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(78,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,code); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call78( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(79);
    if(bound==null)
    { try
      { bound=Linkage.keep(79,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(79,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  private static StringBuilder call79( Object builder, Object value)
  { Linkage bound=Linkage.cells.get(80);
    if(bound==null)
    { try
      { bound=Linkage.keep(80,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType9(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(80,null,escaped); }
    }
    try{ return (StringBuilder)((CallSite)bound.get()).getTarget().invokeExact(builder,value); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }

  /**
   * Cell 81; called only from the finally, so it runs once per request that got past the cast to
   * HttpURLConnection.
   */
  private static void call80( Object connection)
  { Linkage bound=Linkage.cells.get(81);
    if(bound==null)
    { try
      { bound=Linkage.keep(81,Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",methodType12(),""),null); }
      catch(LinkageError escaped){ bound=Linkage.keep(81,null,escaped); }
    }
    try{ ((CallSite)bound.get()).getTarget().invokeExact(connection); }
    catch(Throwable escaped){ throw Linkage.pass(escaped); }
  }
}
