/*
 * The type of ConfigMessage's section_ field. Its fields are not in the app (the schema strings of
 * these messages are blank) and nothing reads the field, so the type has no members.
 */
package app.proto;

public final class ConfigSection {
}
