// Stand-in for Bugly's game agent, which no served artifact holds: it hands category reports on
// to the real Bugly crash report.
package com.tencent.bugly.agent;

import com.tencent.bugly.crashreport.CrashReport;

public class GameAgent {
	public static void postException(int category, String name, String reason, String stack, boolean quit) {
		// The quit flag is ignored in this stub, so the app keeps running after the report, unlike
		// Bugly's GameAgent, which ends the app when quit is true.
		CrashReport.postException(category, name, reason, stack, null);
	}
}
