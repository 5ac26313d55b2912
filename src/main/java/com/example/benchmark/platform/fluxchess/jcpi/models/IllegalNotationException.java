package com.example.benchmark.platform.fluxchess.jcpi.models;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class IllegalNotationException extends Exception
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Constructor of IllegalNotationException
	 */
	public IllegalNotationException()
	{
		super();
	}
	
	/**
	 * Constructor of IllegalNotationException
	 * 
	 * @param message The exception message.
	 */
	public IllegalNotationException(String message)
	{
		super(message);
	}
}
