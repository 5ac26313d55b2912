/*
 * Enumerates three score kinds, EXACT, ALPHA and BETA, with no data.
 */
package com.example.benchmark.platform.fluxchess.jcpi.models;

public enum GenericScore
{
	EXACT,
	ALPHA,
	BETA
}
