package com.ixdatia.common.solunarlib;

/**
 * Sun and Moon data of one local day at one place.
 */
public class Solunar {

	private final RiseSetTransit solRST;
	private final RiseSetTransit moonRST;
	private final MoonPhase moonPhase;

	/**
	 * Holder filled once by the constructor; the getters return the same objects each time.
	 */
	Solunar(RiseSetTransit solRST, RiseSetTransit moonRST, MoonPhase moonPhase) {
		this.solRST = solRST;
		this.moonRST = moonRST;
		this.moonPhase = moonPhase;
	}

	public RiseSetTransit getSolRST() {
		return solRST;
	}

	public RiseSetTransit getMoonRST() {
		return moonRST;
	}

	public MoonPhase getMoonPhase() {
		return moonPhase;
	}
}
