package com.android.vending.billing;

/**
 * Empty entry point; running it does nothing.
 */
public class Snippet
{
    public static void main( String[] args )
    {
    }
}
