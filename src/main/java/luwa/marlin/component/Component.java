package luwa.marlin.component;

/**
 * Die Komponenten des Pegeldaten-Systems. Der Name einer Komponente bildet den Präfix ihrer Einstellungen, z.B.
 * DOCKSIDE_HOST und DOCKSIDE_PORT.
 */
public enum Component
{
	/**
	 * Upper-cased, this constant gives the setting names DOCKSIDE_HOST and DOCKSIDE_PORT.
	 */
	dockside
}
