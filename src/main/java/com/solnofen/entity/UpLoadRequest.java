/*
 * Upload request carrying a token, with method preset to the literal 901.
 */
package com.solnofen.entity;

public class UpLoadRequest {
	public String token;
	public String method = "901";

	public UpLoadRequest(String token) {
		this.token = token;
	}
}
