package com.appflood.util;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The body stream of a multipart request and the boundary that HttpRequest writes between parts.
 */
public final class MultipartWriter {
	public final DataOutputStream out;
	public final String boundary;

	public MultipartWriter(OutputStream out, String boundary) {
		this.out = new DataOutputStream(out);
		this.boundary = boundary;
	}
}
