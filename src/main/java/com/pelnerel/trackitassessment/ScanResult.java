package com.pelnerel.trackitassessment;

/**
 * The outcome of a scan started by ScanIntentLauncher: the scanned text, or null when nothing was
 * scanned.
 */
public class ScanResult
{
	private final String contents;

	ScanResult(String contents)
	{
		this.contents = contents;
	}

	public String getContents()
	{
		return contents;
	}
}
