/*
 * Supplies a fixed catalogue of shop categories and, for each category, its subcategory names and
 * how many there are. The static categories array gives the names in display order. The
 * constructor fills two per-instance maps keyed by exactly those names: one holds the
 * subcategories as JSON array text, and the other holds the length of that array. getCategory and
 * getCategoryCount are plain lookups into those maps, so a new instance is ready to use as soon as
 * it is built.
 */
package com.etsy.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Nothing here touches storage or the network; each instance just rebuilds the same two maps in
 * memory.
 */
public class EtsyCategories {
    /**
     * Public, static and mutable, and shared by every instance. Each of its 31 names appears once
     * as a key in both subcategories and subcategoriesCount, with the same spelling, so a lookup
     * by any entry of this array finds a value.
     */
    public static String[] categories = { "Accessories", "Art", "Bags and Purses",
			"Bath and Beauty", "Books and Zines", "Candles",
			"Ceramics and Pottery", "Children", "Clothing", "Crochet",
			"Dolls and Miniatures", "Everything Else", "Furniture", "Geekery",
			"Glass", "Holidays", "Housewares", "Jewelry", "Knitting", "Music",
			"Needlecraft", "Paper Goods", "Patterns", "Pets",
			"Plants and Edibles", "Quilts", "Supplies", "Toys", "Vintage",
			"Weddings", "Woodworking" };

	/**
	 * Values are strings holding a JSON array of names, not lists, so callers must parse them; a
	 * key outside the array returns null.
	 */
	public HashMap<String, String> subcategories = new HashMap<String, String>();

	/**
	 * Declared with Object values but filled only with Integer, which getCategoryCount depends on
	 * when it casts.
	 */
	public Map<String, Object> subcategoriesCount = new HashMap<String, Object>();

	/**
	 * Both maps stay empty until these two calls finish. Their order does not matter, since
	 * neither call reads the other map.
	 */
	public EtsyCategories() {
		generateSubcategories();
		generateCount();
	}

	/**
	 * Each put uses a distinct key, so no entry overwrites another; a repeated key would silently
	 * replace the earlier list while its count stayed as typed.
	 */
	public void generateSubcategories() {

		 // The escaped quotes become plain quotes at run time, so the stored value reads
		 // ["Apron","Belt",...]. Multiword names such as Cuff Links stay one element, giving 27
		 // elements in all.
		 subcategories.put("Accessories",
				"[\"Apron\",\"Belt\",\"Case\",\"Charm\",\"Cozy\",\"Cuff\",\"Cuff Links\",\"Eyewear\",\"Gloves\",\"Hair\",\"Hat\",\"Keychain\",\"Lanyard\",\"Leg Warmers\",\"Men\",\"Mirror\",\"Mittens\",\"Money Clip\",\"Necktie\",\"Patch\",\"Pin\",\"Pinback Button\",\"Scarf\",\"Shawl\",\"Wallet\",\"Watch\",\"Women\"]");

        subcategories.put("Art",
				"[\"Aceo\",\"Collage\",\"Drawing\",\"Fiber Art\",\"Illustration\",\"Mixed Media\",\"Painting\",\"Photography\",\"Print\",\"Printmaking\",\"Reproduction\",\"Sculpture\"]");

		// Names may repeat across categories, as Wallet does here and under Accessories. That
		// causes no clash, because each category has its own value string.
		subcategories
				.put("Bags and Purses",
						"[\"Backpack\",\"Clutch\",\"Diaper Bag\",\"Hip Bag\",\"Laptop\",\"Messenger\",\"Novelty\",\"Pouch\",\"Purse\",\"Tote\",\"Wallet\",\"Wristlet\"]");

		subcategories
				.put("Bath and Beauty",
						"[\"Bath\",\"Body\",\"Fragrance\",\"Hair\",\"Lip Balm\",\"Lotion\",\"Makeup\",\"Men\",\"Oil\",\"Salve\",\"Scrub\",\"Skin Care\",\"Soap\"]");

       // Books and Zines is the shortest list: six names separated by five commas, matching the 6
       // in generateCount.
       subcategories.put("Books and Zines",
				"[\"Album\",\"Book\",\"Bookmark\",\"Comic\",\"Journal\",\"Zine\"]");

        subcategories
				.put("Candles",
						"[\"Beeswax\",\"Container\",\"Holder\",\"Incense\",\"Pillar\",\"Scented\",\"Shaped\",\"Soy\",\"Taper\",\"Tart\",\"Tea Light\",\"Tin\",\"Travel\",\"Unscented\",\"Vegan\",\"Votive\"]");

        subcategories
				.put("Ceramics and Pottery",
						"[\"Bowl\",\"Coaster\",\"Cup\",\"Decoration\",\"Home Decor\",\"Jar\",\"Jewelry\",\"Kitchen\",\"Miniature\",\"Planter\",\"Plate\",\"Pot\",\"Sculpture\",\"Serving\",\"Soap Dish\",\"Supplies\",\"Teapot\",\"Tile\",\"Vase\"]");

       subcategories
				.put("Children",
						"[\"Accessories\",\"Art\",\"Baby\",\"Bath\",\"Clothing\",\"Furniture\",\"Housewares\",\"Jewelry\",\"Toddler\",\"Toy\"]");

        // Subcategory names may equal top-level category names, as Children does here, but they
        // are only text inside the value and not keys of the map.
        subcategories
				.put("Clothing",
						"[\"Children\",\"Corset\",\"Costume\",\"Dress\",\"Hoodie\",\"Jacket\",\"Lingerie\",\"Maternity\",\"Men\",\"Pants\",\"Plus Size\",\"Shawl\",\"Shirt\",\"Shoes\",\"Shorts\",\"Skirt\",\"Sleepwear\",\"Socks\",\"Sweater\",\"Sweatshirt\",\"Swimsuit\",\"Tank\",\"Tshirt\",\"Underwear\",\"Vest\",\"Women\"]");

        subcategories
				.put("Crochet",
						"[\"Accessories\",\"Afghan\",\"Bags and Purses\",\"Clothing\",\"Cozy\",\"Doll\",\"Hat\",\"Housewares\",\"Jewelry\",\"Scarf\",\"Supplies\"]");

        subcategories
				.put("Dolls and Miniatures",
						"[\"Amigurumi\",\"Animals\",\"Art Doll\",\"Artist Bears\",\"Child Friendly\",\"Fantasy\",\"Fashion Dolls Apparel\",\"Figurines\",\"Human Figure Doll\",\"Miniature\",\"Plush\",\"Primitive\",\"Puppets\",\"Reborns\",\"Scale Dollhouse Miniature\",\"Scale Models\",\"Soft Sculpture\",\"Waldorf\"]");

        subcategories
				.put("Everything Else",
						"[\"Custom\",\"Educational\",\"Graphic Design\",\"Magic\",\"Metaphysical\",\"Personalized\",\"Pocket\",\"Religious\",\"Taxidermy\",\"Weird\"]");

        subcategories
				.put("Furniture",
						"[\"Bed\",\"Bench\",\"Bookcase\",\"Chair\",\"Desk\",\"Dresser\",\"Entertainment\",\"Fixture\",\"Mirror\",\"Shelf\",\"Storage\",\"Table\"]");

       subcategories
				.put("Geekery",
						"[\"Accessory\",\"Clothing\",\"Computer\",\"Electronic\",\"Fantasy\",\"Gadget\",\"Horror\",\"Housewares\",\"Humor\",\"Jewelry\",\"Kitsch\",\"Magic\",\"Robot\",\"Science\",\"Toy\",\"Videogame\",\"Weird\"]");

        subcategories
				.put("Glass",
						"[\"Bead\",\"Bottle\",\"Bowl\",\"Cabochon\",\"Coaster\",\"Dish\",\"Glassware\",\"Home Decor\",\"Jewelry\",\"Magnet\",\"Marbles\",\"Mirror\",\"Ornament\",\"Paperweight\",\"Pipe\",\"Sculpture\",\"Stained Glass\",\"Suncatcher\",\"Supplies\",\"Vase\",\"Windchime\"]");

       subcategories
				.put("Holidays",
						"[\"Birthday\",\"Christmas\",\"Day of the Dead\",\"Easter\",\"Halloween\",\"Hanukkah\",\"New Years\",\"Patriotic\",\"St Patricks\",\"Thanksgiving\",\"Valentine\"]");

        subcategories
				.put("Housewares",
						"[\"Basket\",\"Bathroom\",\"Bedroom\",\"Bowl\",\"Box\",\"Cleaning\",\"Clock\",\"Coaster\",\"Cozy\",\"Fixture\",\"Frame\",\"Home Decor\",\"Kitchen\",\"Lighting\",\"Magnet\",\"Office\",\"Outdoor\",\"Pillow\",\"Rug\",\"Serving\",\"Sign\",\"Table\",\"Vase\",\"Wall Decal\",\"Wall Decor\"]");

        // Jewelry has 7 commas separating 8 names, matching its count of 8.
        subcategories
				.put("Jewelry",
						"[\"Anklet\",\"Bracelet\",\"Brooch\",\"Earrings\",\"Necklace\",\"Pendant\",\"Piercing\",\"Ring\"]");

        subcategories
				.put("Knitting",
						"[\"Accessories\",\"Baby\",\"Bags and Purses\",\"Blanket\",\"Children\",\"Clothing\",\"Cozy\",\"Doll\",\"Hat\",\"Housewares\",\"Jewelry\",\"Knitting Supplies\",\"Men\",\"Scarf\",\"Sweater\",\"Women\"]");

        subcategories
				.put("Music",
						"[\"Case\",\"Cd\",\"Equipment\",\"Instrument\",\"Mp3\",\"Poster\",\"Strap\",\"Tape\",\"Video\",\"Vinyl\"]");

       subcategories
				.put("Needlecraft",
						"[\"Accessories\",\"Clothing\",\"Cross Stitch\",\"Doll\",\"Embroidery\",\"Felted\",\"Holidays\",\"Jewelry\",\"Needlepoint\",\"Pattern\",\"Pillow\",\"Pincushion\",\"Supplies\"]");

        subcategories
				.put("Paper Goods",
						"[\"Bookmark\",\"Bookplate\",\"Calendar\",\"Cards\",\"Gift Wrap\",\"Journal\",\"Notebook\",\"Origami\",\"Pad\",\"Papermaking\",\"Scrapbooking\",\"Stationery\",\"Sticker\",\"Tag\"]");

        subcategories
				.put("Patterns",
						"[\"Accessories\",\"Amigurumi\",\"Baby\",\"Beading\",\"Clothing\",\"Crochet\",\"Cross Stitch\",\"Doll Clothing\",\"Embroidery\",\"Handmade\",\"Holiday\",\"Home\",\"Knitting\",\"Painting\",\"Plushie\",\"Quilt\",\"Sewing\"]");

        subcategories
				.put("Pets",
						"[\"Accessories\",\"Bag\",\"Bed\",\"Blanket\",\"Bowl\",\"Carrier\",\"Clothing\",\"Collar\",\"Feeding\",\"Grooming\",\"Harness\",\"House\",\"Leash\",\"Pet Lover\",\"Pillow\",\"Portrait\",\"Small Animal\",\"Tag\",\"Toy\",\"Treat\"]");

        subcategories
				.put("Plants and Edibles",
						"[\"Baked Goods\",\"Candy\",\"Coffee\",\"Dried Herb\",\"Jam\",\"Marmalade\",\"Plant\",\"Recipes\",\"Sauce\",\"Snack\",\"Spice\",\"Tea\",\"Vegan\"]");

        subcategories
				.put("Quilts",
						"[\"Applique\",\"Baby\",\"Bed\",\"Crazy\",\"Fabric Postcard\",\"Geometric\",\"Mini\",\"Patch\",\"Patchwork\",\"Pillow\",\"Rag\",\"Table Runner\",\"Traditional\",\"Trim\",\"Wall Hanging\"]");
        // Supplies lists 10 names, the same 10 that generateCount records for it.
        subcategories.put("Supplies",
				"[\"Bead\",\"Button\",\"Cabochon\",\"Commercial\",\"Fabric\",\"Handmade\",\"Knitting\",\"Pattern\",\"Scrapbooking\",\"Yarn\"]");
       subcategories
				.put("Toys",
						"[\"Amigurumi\",\"Baby\",\"Bear\",\"Blythe\",\"Children\",\"Doll\",\"Doll Clothes\",\"Food\",\"Game\",\"Miniature\",\"Plush\",\"Pretend\",\"Puppet\",\"Puzzle\",\"Sports\",\"Waldorf\"]");
        subcategories
				.put("Vintage",
						"[\"Accessories\",\"Antique\",\"Bags and Purses\",\"Book\",\"Clothing\",\"Collectibles\",\"Electronics\",\"Furniture\",\"Home Decor\",\"Housewares\",\"Jewelry\",\"Paper Ephemera\",\"Serving\",\"Supplies\",\"Toy\"]");
        subcategories
				.put("Weddings",
						"[\"Accessories\",\"Album\",\"Bags and Purses\",\"Basket\",\"Bouquet\",\"Cake Topper\",\"Candle\",\"Card\",\"Clothing\",\"Decoration\",\"Favor\",\"Frame\",\"Guest Book\",\"Invitation\",\"Jewelry\",\"Just Married\",\"Men\",\"Pillow\",\"Portrait\",\"Something Blue\"]");
       subcategories
				.put("Woodworking",
						"[\"Accessories\",\"Bowl\",\"Box\",\"Burning\",\"Carving\",\"Clock\",\"Fretwork\",\"Furniture\",\"Home Decor\",\"Housewares\",\"Inlay\",\"Jewelry\",\"Kitchen\",\"Miniature\",\"Office\",\"Outdoor\",\"Sculpture\",\"Seasonal\",\"Sign\",\"Sport\",\"Supplies\",\"Toy\"]");
	}

	/**
	 * Counts are typed by hand, not computed from the JSON text, so editing a list in
	 * generateSubcategories needs the matching number changed here too.
	 */
	public void generateCount() {
		// Worked check: the Accessories string holds 27 quoted names, so 27 is stored, and
		// getCategoryCount returns it without parsing anything.
		subcategoriesCount.put("Accessories", 27);
		subcategoriesCount.put("Art", 12);
		subcategoriesCount.put("Bags and Purses", 12);
		subcategoriesCount.put("Bath and Beauty", 13);
		subcategoriesCount.put("Books and Zines", 6);
        subcategoriesCount.put("Candles", 16);
		subcategoriesCount.put("Ceramics and Pottery", 19);
        subcategoriesCount.put("Children", 10);
		subcategoriesCount.put("Clothing", 26);
        subcategoriesCount.put("Crochet", 11);
		subcategoriesCount.put("Dolls and Miniatures", 18);
		subcategoriesCount.put("Everything Else", 10);
		subcategoriesCount.put("Furniture", 12);
		subcategoriesCount.put("Geekery", 17);
        subcategoriesCount.put("Glass", 21);
		subcategoriesCount.put("Holidays", 11);
		subcategoriesCount.put("Housewares", 25);
        subcategoriesCount.put("Jewelry", 8);
		subcategoriesCount.put("Knitting", 16);
		subcategoriesCount.put("Music", 10);
        subcategoriesCount.put("Needlecraft", 13);
		subcategoriesCount.put("Paper Goods", 14);
        subcategoriesCount.put("Patterns", 17);
		subcategoriesCount.put("Pets", 20);
		subcategoriesCount.put("Plants and Edibles", 13);
        subcategoriesCount.put("Quilts", 15);
		subcategoriesCount.put("Supplies", 10);
		subcategoriesCount.put("Toys", 16);
        subcategoriesCount.put("Vintage", 15);
		subcategoriesCount.put("Weddings", 20);
		// Woodworking lists 22 names, from Accessories to Toy, matching this entry.
		subcategoriesCount.put("Woodworking", 22);
	}

	/**
	 * Returns the raw JSON array text for a category name, or null when the name is not a key; the
	 * match is exact and case-sensitive.
	 */
	public String getCategory(String key) {
		return subcategories.get(key);
	}

	/**
	 * Casts the stored Object to Integer and unboxes it. An unknown key gives null, and unboxing
	 * null throws NullPointerException instead of returning 0.
	 */
	public int getCategoryCount(String key) {
		return (Integer) subcategoriesCount.get(key);
	}

}
