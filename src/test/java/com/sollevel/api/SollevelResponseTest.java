/*
 * Checks how SollevelAPI.getResponse(String) turns a raw server answer into a SollevelResponse,
 * and the message text of some responses.
 */
package com.sollevel.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SollevelResponseTest {
	
	@Test
	public void serverAnswerBecomesResponse() {
		SollevelAPI api = new SollevelAPI("test", true);
		// An answer that is not an error line counts as Valid.
		assertEquals(SollevelResponse.Valid, api.getResponse("{\"id\":\"1\"}"));
		// This is the answer that the portal program sends for a wrong token.
		assertEquals(SollevelResponse.InvalidAuthicationTI, api.getResponse("error 8: Invalid token"));
		assertEquals(SollevelResponse.NoConnection, api.getResponse("error -1: No Connection"));
	}
	
	@Test
	public void messageOfResponse() {
		assertEquals("Invalid Request - Unkown User Assigned (UUA)", SollevelResponse.InvalidRequestUUA.getMessage());
		assertEquals("No Connection To Server.", SollevelResponse.NoConnection.getMessage());
		assertEquals("Invalid Request - No Score Limit (NSL)", SollevelResponse.InvalidRequestNSL.getMessage());
	}
}
