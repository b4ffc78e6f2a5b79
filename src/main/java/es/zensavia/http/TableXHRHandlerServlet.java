/*
 * Answers GET and POST requests with JSON listings read from the application's document services.
 * process picks a branch from the request path: one branch lists QueuedDocument records from
 * DocumentStorage, another lists j records from DocumentStore through toJson, any other path gets
 * a 404, and a missing path is redirected. Most calls in process go through static helpers. Each
 * helper links a call site with the gR bootstrap on first use and caches the site, or the linkage
 * error, in its own Linkage cell. Header names, parameter names and JSON keys come from
 * DiagnosisServlet$AbstractServlet$2.F.
 */
package es.zensavia.http;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.DocumentStorage;
import es.zensavia.transport.DocumentStore;
import es.zensavia.transport.g.QueuedDocument;
import es.zensavia.transport.g.j;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds no instance fields. The only shared state is the static Linkage cell array, so concurrent
 * requests reuse the same linked call sites.
 */
public class TableXHRHandlerServlet extends HttpServlet {
	
	/**
	 * Processes the incoming servlet requests (GET/POST) and writes the
	 * requested table content as JSON.
	 * @param request  the servlet request
	 * @param response the servlet response
	 * @throws ServletException as in {@link HttpServlet#service(HttpServletRequest, HttpServletResponse)}
	 * @throws IOException      as in {@link HttpServlet#service(HttpServletRequest, HttpServletResponse)}
	 */
	@SuppressWarnings("unchecked")
	private void process(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		
		// Content type and character encoding are set before getWriter is called further down.
		// Under the servlet API, setCharacterEncoding has no effect once the writer has been
		// obtained.
		response.setContentType   (DiagnosisServlet$AbstractServlet$2.F(""));
		response.setCharacterEncoding (DiagnosisServlet$AbstractServlet$2.F(""));

		response.setHeader(DiagnosisServlet$AbstractServlet$2.F(""), DiagnosisServlet$AbstractServlet$2.F(""));

		response.setHeader(DiagnosisServlet$AbstractServlet$2.F(""), DiagnosisServlet$AbstractServlet$2.F(""));
		// The date header is given the value 0, which is milliseconds since the epoch.
		response.setDateHeader (DiagnosisServlet$AbstractServlet$2.F(""), 0);
			
		// Remembers the throwable that escapes the inner block, so that a failure while closing
		// the writer can be attached to it rather than replacing it.
		Throwable t0x = null;
        PrintWriter           writer = null;
        
		// getPathInfo returns null when the request URL has nothing after the servlet mapping. The
		// two parameters may also be null when absent, and they are passed on unchecked.
		String path    = request.getPathInfo();
		String dboName = request.getParameter(DiagnosisServlet$AbstractServlet$2.F(""));
		String userId  = request.getParameter(DiagnosisServlet$AbstractServlet$2.F(""));

	    // The redirect is sent before getWriter is called and before any body is written, so the
	    // response has not been committed yet.
	    if (path == null) {
	    	response.sendRedirect (DiagnosisServlet$AbstractServlet$2.F(""));
	        return;
	    }

        try {
        	
			// Obtained outside the inner handlers. A failure here skips the 500 path and reaches
			// the outermost catch directly.
			writer = response.getWriter();

			try {
				try {
					try {
						// The table test runs first. The matrix test runs only when it fails, and
						// a path matching neither gets a 404 with a short body.
						if (!isTablePath(path, DiagnosisServlet$AbstractServlet$2.F(""))) {

							if (!isMatrixPath(path, DiagnosisServlet$AbstractServlet$2.F(""))) {
								response.setStatus(HttpServletResponse.SC_NOT_FOUND);
								writeLine(writer, DiagnosisServlet$AbstractServlet$2.F(""));
							} else {
								
								final DocumentStore srv = AppContext.getInstance().getDocumentStore();
								// The list query and the count query below take arrays built from
								// the same int literals. Keep the two arrays in step when changing
								// either one.
								final List<j> list = srv.a(dboName, userId, 
											new Integer[]{boxInt17(0), boxInt18(8), boxInt19(2), boxInt20(12)});
								final int    totalCount = srv.d 
										(new Integer[]{boxInt21(0), boxInt22(8), boxInt23(2), boxInt24(12)});
								
								// toJson builds the complete string before writeMatrix is called,
								// so nothing is written if building the records throws.
								writeMatrix(writer, toJson(list, totalCount));
							}
						}
						else {
							
							final DocumentStorage srv = AppContext.getInstance().getDocumentStorage();
							// Raw List from DocumentStorage. The count call below takes the same
							// five values as this query.
							final List list = srv.a(dboName, userId, 
										new Integer[]{boxInt1(0), boxInt2(8), boxInt3(1), boxInt4(100), boxInt5(108)});
							final int    totalCount = srv.f 
									(new Integer[]{boxInt6(0), boxInt7(8), boxInt8(1), boxInt9(100), boxInt10(108)});
							
							final JSONObject 		      json = new JSONObject	();
							final JSONArray  jsonConfigRecords = new JSONArray	();
							Map                jsonConfigRecord;
							
							// JSONObject in json-simple is a HashMap, so the order of the count
							// key and the records key in the output is not fixed.
							json.put (DiagnosisServlet$AbstractServlet$2.F(""), boxInt11(totalCount));
							
							// Unchecked cast. An element of another type throws ClassCastException
							// inside the loop, which the Exception handler turns into a 500.
							for (final QueuedDocument record : (List<QueuedDocument>) list) {
							
								// A new LinkedHashMap for each record, so the five fields
								// serialize in the order they are put.
								jsonConfigRecord = new LinkedHashMap();
								
								// The long from b() and the int from c() are turned into strings
								// by the call-site helpers. The values of e(), a() and d() are
								// stored as returned.
								jsonConfigRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), formatLong  (record.b()));
								jsonConfigRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), record.e());
								jsonConfigRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), formatInt   (record.c()));
								jsonConfigRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), record.a());
								jsonConfigRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), record.d());
								
								jsonConfigRecords.add(jsonConfigRecord);
							}
							
							json.put(DiagnosisServlet$AbstractServlet$2.F(""), jsonConfigRecords);
							
							// The whole JSON text is produced in memory and handed to the writer
							// helper in a single call.
							writeOut(writer, json.toJSONString());
						}
					}
					catch (Exception t0) {

						// Internal SERVER error
						response.setStatus(500);
						// Any Exception from the branch logic ends here. setStatus is ignored by
						// the container if the response was already committed by earlier output.
						writeError(writer, DiagnosisServlet$AbstractServlet$2.F(""));
					}
				}
				catch (Throwable t1) {
					// Throwables the Exception handler does not catch reach this point, including
					// any error raised by writeError itself. They are recorded and rethrown
					// unchanged.
					t0x = t1;
					throw t1;
				}
			}
			catch (Throwable t2) {
		    	// Runs on the failure path only. The writer is closed here because finishWriter
		    	// below is not reached when a throwable escapes.
		    	if (writer != null) {
		    	    if (t0x != null) {
		                try {
							closeQuietly(writer);
						}
		                catch (Throwable t3) {
		                    // A failure while closing is attached to the recorded throwable, so
		                    // the original cause is the one that propagates.
		                    addSuppressed(t0x, t3);
		                }
		            }
		            else {
		                closeWriter(writer);
		            }
		        }
		    	// Rethrows after cleanup, so the container still sees the failure.
		    	throw t2;
			}
			
	    	if (writer != null) {
	    		// The success path hands the writer to finishWriter exactly once.
	    		finishWriter(writer);
	    	}
        }
        catch (Throwable tt) {
        	
        	// Passes any throwable through rethrow without wrapping it, so IOException and
        	// ServletException keep their own types.
        	throw rethrow(tt);
        }
	}

	/**
	 * AJAX Servlet<br />
	 * Handle HTTP GET request<br />
	 * @param request  ( as in {@link HttpServlet#doGet(HttpServletRequest, HttpServletResponse)} )
	 * @param response ( as in {@link HttpServlet#doGet(HttpServletRequest, HttpServletResponse)} )
	 * @throws ServletException ( as in {@link HttpServlet#doGet(HttpServletRequest, HttpServletResponse)} )
	 * @throws IOException      ( as in {@link HttpServlet#doGet(HttpServletRequest, HttpServletResponse)} )
	 */
	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		
		// GET and POST share one handler. Both methods answer identically.
		this.process(request, response);
	}
	
	/**
	 * AJAX Servlet<br />
	 * Handle HTTP POST request<br />
	 * @param request  ( as in {@link HttpServlet#doPost(HttpServletRequest, HttpServletResponse)} )
	 * @param response ( as in {@link HttpServlet#doPost(HttpServletRequest, HttpServletResponse)} )
	 * @throws ServletException ( as in {@link HttpServlet#doPost(HttpServletRequest, HttpServletResponse)} )
	 * @throws IOException      ( as in {@link HttpServlet#doPost(HttpServletRequest, HttpServletResponse)} )
	 */
	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		
		// Same handling as doGet.
		this.process(request, response);
	}
    
	/**
	 * AJAX Servlet<br />
	 * Get Servlet informations
	 * @return a string of descriptive Servlet informations
	 * see {@link HttpServlet#getServletInfo()}
	 */
	@Override
	public String getServletInfo() { 
		
		// The info string comes from the same string source as the header names and JSON keys.
		return DiagnosisServlet$AbstractServlet$2.F("");
	}
	
	/**
	 * Builds the matrix listing: one object holding the total count, plus an array with one
	 * ordered six-field map per j record. An empty list gives an empty array alongside the count.
	 */
	private static String toJson(final List<j> list, final int totalCount) {
		
		final JSONObject 		      json = new JSONObject	();
		final JSONArray  jsonScenarioRecords = new JSONArray	();
		Map                jsonScenarioRecord;
		
		// The count is boxed through its own call-site helper, boxInt31, separate from the helpers
		// used in process.
		json.put (DiagnosisServlet$AbstractServlet$2.F(""), boxInt31(totalCount));
		
		for (final j record : list) {
		
			jsonScenarioRecord = new LinkedHashMap();
			
			// Fields c() and d() are converted to strings through their own helpers. The values of
			// f(), a(), e() and b() are stored as returned.
			jsonScenarioRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), formatLong2 (record.c()));
			jsonScenarioRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), record.f());
			jsonScenarioRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), formatInt2  (record.d()));
			jsonScenarioRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), record.a());
			jsonScenarioRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), record.e());
			jsonScenarioRecord.put(DiagnosisServlet$AbstractServlet$2.F(""), record.b());
			
			jsonScenarioRecords.add(jsonScenarioRecord);
		}
		
		json.put(DiagnosisServlet$AbstractServlet$2.F(""), jsonScenarioRecords);
		
		// Returns the text instead of writing it. The caller writes the result only after every
		// record has converted.
		return json.toJSONString();
	}

	/*
	 * Bootstrap of the dynamic call sites: decodes the descriptor with a key taken
	 * from the first eight chars of the name and resolves the described method.
	 * Decoded layout: [0] lookup kind, [1] owner class name length, owner class name,
	 * method name length, method name, method descriptor.
	 */
	private static Object gR(Object lookup, Object name, Object type, Object descriptor) {
		// The loop body runs at most once, because attempt is set to 2 before anything can fail. A
		// failure then exits the loop and falls through to BootstrapMethodError.
		int attempt = 0;
		while (attempt == 0) {
			MethodHandle handle;
			try {
				attempt = 2;
				int stateA = 0;
				int stateB = 0;
				int stateC = 0;
				int stateD = 0;
				int[] key = new int[4];
				int nameAttempt = 0;
				char[] nameChars;
				// Accepts the name as either a char[] or a String. The direct cast is tried first,
				// and when it fails, nameAttempt is already 2, so the next pass uses toCharArray.
				while (true) {
					if (nameAttempt != 0) {
						nameChars = ((String) name).toCharArray();
						break;
					}
					try {
						nameAttempt = 2;
						nameChars = (char[]) name;
					} catch (Exception castFailure) {
						continue;
					}
					break;
				}
				// Packs two chars into each int with the odd-indexed char in the high half. For
				// example, chars 0x61 and 0x62 give key[0] = 0x00620061. The name must therefore
				// have at least eight chars.
				key[0] = nameChars[1] << 16 | nameChars[0];
				key[1] = nameChars[3] << 16 | nameChars[2];
				key[2] = nameChars[5] << 16 | nameChars[4];
				key[3] = nameChars[7] << 16 | nameChars[6];
				int descriptorAttempt = 0;
				char[] chars;
				// Same cast-or-toCharArray fallback as for the name. When a char[] is passed, it
				// is decoded in place and the caller's array is modified.
				while (true) {
					if (descriptorAttempt != 0) {
						chars = ((String) descriptor).toCharArray();
						break;
					}
					try {
						descriptorAttempt += 2;
						chars = (char[]) descriptor;
					} catch (Exception castFailure) {
						continue;
					}
					break;
				}
				int length = chars.length;
				for (int index = 0; index < length; index++) {
					// Every eight chars, 48 rounds re-mix the four state words with the key. The
					// state carries over between blocks, so decoding has to start at index 0 and
					// proceed in order.
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							// Each round updates A and B from each other and C and D from each
							// other. Every update adds a shifted XOR of the partner word and
							// key[round % 4] + round. Overflow wraps as normal int arithmetic.
							stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
							stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
							stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
							stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
						}
					}
					// Even positions in a block are XORed with the high half of A or C. Odd
					// positions are XORed with B or D, truncated to 16 bits by the char cast.
					switch (index % 8) {
						case 0:
							chars[index] = (char) (stateA >> 16 ^ chars[index]);
							break;
						case 1:
							chars[index] = (char) (stateB ^ chars[index]);
							break;
						case 2:
							chars[index] = (char) (stateC >> 16 ^ chars[index]);
							break;
						case 3:
							chars[index] = (char) (stateD ^ chars[index]);
							break;
						case 4:
							chars[index] = (char) (stateA >> 16 ^ chars[index]);
							break;
						case 5:
							chars[index] = (char) (stateB ^ chars[index]);
							break;
						case 6:
							chars[index] = (char) (stateC >> 16 ^ chars[index]);
							break;
						case 7:
							chars[index] = (char) (stateD ^ chars[index]);
							break;
						default:
							break;
					}
				}
				// Example of the decoded layout: if chars[1] is 5, the owner name is chars 2 to 6,
				// chars[7] holds the method name length n, the name starts at index 8, and the
				// descriptor runs from 5 + n + 3 to the end.
				Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle target;
				// One specific kind char selects a static lookup. Every other value resolves a
				// virtual method on the owner class.
				switch (chars[0]) {
					case '\u00b8':
						target = ((MethodHandles.Lookup) lookup)
								.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
								chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
								TableXHRHandlerServlet.class.getClassLoader()));
						break;
					default:
						target = ((MethodHandles.Lookup) lookup)
								.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
								chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
								TableXHRHandlerServlet.class.getClassLoader()));
						break;
				}
				// asType adapts the resolved handle to the exact type the call site declares. An
				// incompatible type throws here and ends in BootstrapMethodError.
				handle = target.asType((MethodType) type);
			} catch (Exception exception) {
				continue;
			}
			// A ConstantCallSite fixes the target permanently, which is why each helper can cache
			// its site after the first link.
			return new ConstantCallSite(handle);
		}
		throw new BootstrapMethodError();
	}

	/**
	 * Throws the argument unchanged. The unchecked cast to T is erased, so checked exceptions pass
	 * without being declared. The RuntimeException return type lets callers write "throw
	 * rethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Each call site is linked once and cached (together with a linkage error, if any) in its own cell.

	private static boolean isTablePath(Object path, Object name) {
		// Cell 0. On first use the site is linked and stored, or the LinkageError is stored. Later
		// calls reuse the stored result, so a failed link fails the same way every time.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// bootstrapHandle, the lookup, the name, the expected MethodType and the
				// descriptor are passed in the order gR expects: lookup, name, type, descriptor.
				linked = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the static types at the call, two Objects in and a boolean cast
			// out, to match booleanPairType exactly. Otherwise it throws WrongMethodTypeException.
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(path, name);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Caches, in cell 1, a handle to a static method of this class whose type is bootstrapType,
	 * the same shape as gR. Every helper links through this handle.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(TableXHRHandlerServlet.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective lookup failures are converted by Linkage.failure into the matching
				// LinkageError, so that Linkage.get can rethrow them unchecked.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Four Objects in and an Object out, matching the signature of gR.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Type shared by the two path tests: two Objects in, a primitive boolean out.
	 */
	private static MethodType booleanPairType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Cell 2. Passes an int to its linked target and returns the resulting Integer. boxInt1
	 * through boxInt11 use cells 2 to 12, and each cell must stay unique to its helper.
	 */
	private static Integer boxInt1(int value) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			// The cast to Integer is part of the exact invocation type and has to match
			// intToIntegerType.
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One int in and an Integer out. This is the type shared by every boxInt helper.
	 */
	private static MethodType intToIntegerType() {
		Class<?>[] parameters = {int.class};
		return MethodType.methodType(Integer.class, parameters);
	}

	/**
	 * Cell 3. Second element of the list-query array in the DocumentStorage branch.
	 */
	private static Integer boxInt2(int value) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 4. Same pattern, bound to its own call site.
	 */
	private static Integer boxInt3(int value) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 5. Same pattern as boxInt1.
	 */
	private static Integer boxInt4(int value) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 6. Last element of the list-query array in the DocumentStorage branch.
	 */
	private static Integer boxInt5(int value) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 7. boxInt6 to boxInt10 build the count-query array, using separate sites from the
	 * list-query array.
	 */
	private static Integer boxInt6(int value) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 8. Same pattern.
	 */
	private static Integer boxInt7(int value) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 9. Same pattern.
	 */
	private static Integer boxInt8(int value) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 10. Same pattern.
	 */
	private static Integer boxInt9(int value) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 11. Last element of the count-query array.
	 */
	private static Integer boxInt10(int value) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 12. Boxes the total count stored in the DocumentStorage response.
	 */
	private static Integer boxInt11(int value) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 13. Converts the long from QueuedDocument.b() to a String through its linked target.
	 */
	private static String formatLong(long value) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToStringType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One long in and a String out. The formatLong and formatLong2 helpers both use this type.
	 */
	private static MethodType longToStringType() {
		Class<?>[] parameters = {long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 14. Converts the int from QueuedDocument.c() to a String through its linked target.
	 */
	private static String formatInt(int value) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One int in and a String out. The formatInt and formatInt2 helpers both use this type.
	 */
	private static MethodType intToStringType() {
		Class<?>[] parameters = {int.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 15. Passes the writer and the JSON text to its target. This is the output step of the
	 * DocumentStorage branch.
	 */
	private static void writeOut(Object writer, Object text) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(writer, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Two Objects in and void out. The four writer-and-text helpers and addSuppressed share this
	 * type.
	 */
	private static MethodType voidPairType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 16. Same shape as isTablePath but linked separately, so the two path tests can resolve
	 * different targets.
	 */
	private static boolean isMatrixPath(Object path, Object name) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(path, name);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 17. Output step of the matrix branch.
	 */
	private static void writeMatrix(Object writer, Object text) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(writer, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 18. boxInt17 to boxInt20 build the list-query array for DocumentStore.
	 */
	private static Integer boxInt17(int value) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 19. Same pattern.
	 */
	private static Integer boxInt18(int value) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 20. Same pattern.
	 */
	private static Integer boxInt19(int value) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 21. Last element of the DocumentStore list-query array.
	 */
	private static Integer boxInt20(int value) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 22. boxInt21 to boxInt24 build the matching count-query array.
	 */
	private static Integer boxInt21(int value) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 23. Same pattern.
	 */
	private static Integer boxInt22(int value) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 24. Same pattern.
	 */
	private static Integer boxInt23(int value) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 25. Last element of the count-query array.
	 */
	private static Integer boxInt24(int value) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 26. Writes the body sent with the 404 status.
	 */
	private static void writeLine(Object writer, Object text) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(writer, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 27. Writes the body sent with the 500 status.
	 */
	private static void writeError(Object writer, Object text) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(writer, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 28. Called on the writer during failure cleanup. Anything it throws is caught by
	 * process and attached to the earlier throwable.
	 */
	private static void closeQuietly(Object writer) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(writer);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One Object in and void out. The helpers that take only the writer use this type.
	 */
	private static MethodType voidSingleType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 29. Receives the recorded throwable first and the close failure second.
	 */
	private static void addSuppressed(Object primary, Object suppressed) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 30. Alternative cleanup call, used when no throwable was recorded.
	 */
	private static void closeWriter(Object writer) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(writer);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 31. Called on the writer only after the body was produced without a throwable escaping.
	 */
	private static void finishWriter(Object writer) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(writer);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 32. Boxes the total count for toJson.
	 */
	private static Integer boxInt31(int value) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 33. Converts j.c() to a String for toJson.
	 */
	private static String formatLong2(long value) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToStringType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 34, the highest index. It fits the 35-slot array in Linkage.
	 */
	private static String formatInt2(int value) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType(), ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Outcome of one linking attempt: either the linked value or the LinkageError it failed with.
	 * At most one outcome is kept per cell.
	 */
	private static final class Linkage {
		/**
		 * 35 slots cover cells 0 to 34. Slots start null, which is what triggers linking on first
		 * use.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(35);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first result stored. When two threads link at once, both
			// read back and use the same stored outcome.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the cached error on every call, so a helper whose link failed keeps failing
		 * with that error.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes the bootstrap with the given arguments. The result must be a CallSite whose
		 * target type equals arguments[2], the expected MethodType. Errors pass through unchanged,
		 * and other throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap whose first parameter is Lookup and which takes at least two
		 * parameters. The result is passed through an identity handle for the class in
		 * arguments[2], which casts it to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Returns the cause when it is already a LinkageError. Otherwise the exception type is
		 * mapped to IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
		 * IncompatibleClassChangeError for any other type.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The underlying cause, or the reflective exception itself when it has none, is kept
			// as the cause of the new error.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as rethrow. Helpers write "throw Linkage.pass(thrown)" so that a
		 * throwable from the call-site target propagates unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
