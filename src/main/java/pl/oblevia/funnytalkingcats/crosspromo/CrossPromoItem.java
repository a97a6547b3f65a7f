/*
 * One promotion entry, holding a remote icon url, a local drawable id, a title and a target url.
 * It is Serializable so it is persisted inside CrossPromoSet; toString gives one
 * semicolon-separated line.
 */
package pl.oblevia.funnytalkingcats.crosspromo;

import java.io.Serializable;

public class CrossPromoItem implements Serializable {
	public String ico_url;
	public int ico_local;
	public String title;
	public String url;

	public CrossPromoItem() {}

	public CrossPromoItem(String ico_url, int ico_local, String title, String url) {
		this.ico_url = ico_url;
		this.ico_local = ico_local;
		this.title = title;
		this.url = url;
	}

	@Override
	public String toString() {
		return "ico_url="+ico_url
			+";ico_local="+ico_local
			+";title="+title
			+";url=" +url+"\n";
	}
}
