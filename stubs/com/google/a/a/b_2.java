/*
 * Stand-in for the script interpreter that the first commit does not hold; the interpreting is
 * done by Rhino. This is its front end.
 */
package com.google.a.a;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.javascript.EvaluatorException;

import com.google.a.b.g;

/** Makes global scopes and runs scripts in them; a cached script is kept as its source text. */
public class b_2 {

	/** A new global scope; the standard objects come with its first script. */
	public static g a() {
		return new g(null);
	}

	/** Runs src in scope and returns its value. */
	public static Object a(String src, g scope) {
		return g.eval(src, "script", scope, true);
	}

	/** Compiles src (a syntax error throws a_2) and writes it to file. */
	public static void a(String file, String src, g scope) throws a_2, IOException {
		try {
			g.eval(src, file, scope, false);
		} catch (EvaluatorException x) {
			throw new a_2(x.getMessage());
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(src.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Runs the script cached in file. */
	public static Object b(String file, g scope) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[4096];
			for (int r; (r = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, r);
			}
		} finally {
			in.close();
		}
		String src = buf.toString("UTF-8");
		return g.eval(src, file, scope, true);
	}
}
