package com.consultesSQL;

/**
 * Gives the query for a LEGISLACIO column. Each query ends with the opening quote of the code
 * literal, so the caller appends the legislation code and the closing quote:
 * getLeg("LEGCODLEG").getConsulta() + codi + "'".
 */
public class LegislacioFactory {

	/**
	 * "LEGCODLEG" gives the description (LEGDESLEG) of a legislation code, "LEGNOMLEG" its name.
	 * Any other name throws IllegalArgumentException.
	 */
	public ConsultaLegislacio getLeg(String camp) {
		switch (camp) {
			case "LEGCODLEG":
				return new ConsultaLegislacio("SELECT LEGDESLEG FROM LEGISLACIO WHERE LEGCODLEG = '");
			case "LEGNOMLEG":
				return new ConsultaLegislacio("SELECT LEGNOMLEG FROM LEGISLACIO WHERE LEGCODLEG = '");
			default:
				throw new IllegalArgumentException("Consulta de legislacio desconeguda: " + camp);
		}
	}

	public static class ConsultaLegislacio {
		private final String consulta;

		ConsultaLegislacio(String consulta) {
			this.consulta = consulta;
		}

		public String getConsulta() {
			return consulta;
		}
	}
}
