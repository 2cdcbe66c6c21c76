package luwa.marlin.configuration;

import java.util.Objects;

import luwa.marlin.component.Component;

/**
 * Host und Port, unter denen eine Komponente erreichbar ist, aus den Umgebungsvariablen &lt;KOMPONENTE&gt;_HOST und
 * &lt;KOMPONENTE&gt;_PORT.
 */
public record ConfiguredNetwork(String host, int port)
{

	/**
	 * Fails naming the variable if either one is unset, and with NumberFormatException if the port
	 * is not an integer.
	 */
	public static ConfiguredNetwork forService(Component component)
	{
		String präfix = component.name().toUpperCase();
		return new ConfiguredNetwork(einstellung(präfix + "_HOST"), Integer.parseInt(einstellung(präfix + "_PORT")));
	}

	/**
	 * @return den Wert der Umgebungsvariablen; fehlt sie, bricht der Start mit einer Meldung ab, die sie nennt
	 */
	public static String einstellung(String name)
	{
		return Objects.requireNonNull(System.getenv(name), "Umgebungsvariable " + name + " ist nicht gesetzt");
	}

}
