package br.com.brilerel.haven;

/** The facade's steganography part; the facade only creates it. */
public class HavenSteganography {
}
