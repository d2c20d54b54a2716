/*
 * Holds an empty main method; running it does nothing.
 */
package com.renvilio.aloahasms;

public class SMTP { 
        public static void main(String[] args) { 
        } 
}
