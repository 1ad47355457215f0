/*
 * Maps the server's numeric reply codes to constants and readable messages. A server code c is the
 * constant at ordinal c plus 2, so the declaration order fixes the meaning of every code.
 */
package com.sollevel.api;

public enum SollevelResponse {
	UnkownError,
	NoConnection,
	Valid,
	InvalidrequestNTA,
	InvalidRequestUTA,
	InvalidRequestNGA,
	InvalidRequestNUA,
	InvalidRequestNAA,
	InvalidRequestUUA,
	InvalidRequestNJA,
	InvalidAuthicationTI,
	InvalidGameGNA,
	InvalidAuthicationNEP,
	InvalidRequestNHFA,
	InvalidRequestUHFA,
	InvalidRequestNSA,
	InvalidRequestNRA, 
	InvalidRequestNSL;

	public String getMessage() {
		return getMessage(this);
	}
	
	public static String getMessage(SollevelResponse response) {
		int rep = getErrorCode(response);
		// Codes -1 and below never reach the table; -2, the code for UnkownError, gives the
		// generic message.
		if(rep == -1) return "No Connection To Server.";
		else if(rep < -1) return "Uknown Error!";
		// Indexed by code starting at 0 for Valid, so its order must match the constants from
		// Valid onward.
		String[] responses = { 
			"Valid", 
			"Invalid Request - No Type Assigned (NTA)",
			"Invalid Request - Unknown Type Assigned (UTA)", 
			"Invalid Request - No Game Assigned (NGA)",
			"Invalid Request - No User Assigned (NUA)",
			"Invalid Request - No Auth-Token Assigned (NAA)", 
			"Invalid Request - Unkown User Assigned (UUA)",
			"Invalid Request - No JSON Assigned (NJA)", 
			"Invalid Authication - Token is Invalid (TI)",
			"Invalid Game - Game was Not Assigned to user (GNA)",
			"Invalid Authication - Not Enough Previlege (NEP)",
			"Invalid Request - No Highscore Format Assigned (NHFA)",
			"Invalid Request - Uknown Highscore Format Assigned (UHFA)",
			"Invalid Request - No Score Assigned (NSA)",
			"Invalid Request - No Range Assigned (NRA)",
			"Invalid Request - No Score Limit (NSL)"
		};
		// A code past the table, a range the enum itself cannot produce, gets a distinct message.
		if(rep >= responses.length) return "Unkown Error. Error Out Of Bounds. Possible new api version?";
		else return responses[rep];
	}
	
	public static SollevelResponse getResponse(int code) {
		// For example, server code 3 becomes ordinal 5, InvalidRequestNGA; codes outside the enum
		// fall back to UnkownError.
		code += 2;
		if(code < 0||code >= values().length) return UnkownError;
		return values()[code];
	}
	
	public static int getErrorCode(SollevelResponse response) {
		for(int i = 0; i < values().length; i++)
			if(values()[i] == response) return i-2;
		// Reached only for null, which thus reports code -2 and the generic unknown message.
		return -2;
	}
	
}
