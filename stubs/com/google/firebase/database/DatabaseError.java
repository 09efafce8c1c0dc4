/* Stand-in for Firebase's DatabaseError (see FirebaseDatabase); the in-process tree raises none. */
package com.google.firebase.database;

/**
 * Holds no code or message, unlike Firebase's.
 */
public class DatabaseError {
}
