/*
 * Builds a fixed in-memory table of 90 constellation records and one flat array of star ids, all
 * in a single constructor call. Each record pairs a three-part float direction with eight name
 * strings in a fixed slot order. The records sit in a public array indexed 0 to 89. The star-id
 * array is separate: nothing in the class ties its values to a record, so callers read it on their
 * own terms, two values at a time. All state lives in public mutable fields that the constructor
 * fills once, and no method reads or changes them afterwards.
 */
package unnamed;

/**
 * Each instance allocates 90 Constellation objects and the full figureStarIds table in its
 * constructor. Reusing one catalog avoids repeating that work.
 */
public class ConstellationCatalog {

    /**
     * A non-static inner class, so each instance keeps a hidden reference to the catalog that made
     * it and can only be created through an existing catalog, as in catalog.new
     * Constellation(...). The constructor stores one direction and one set of names and does no
     * checking, so a null name or a vector of any length is kept as given.
     */
    public class Constellation {
        /**
         * Three floats: x at index 0, y at 1 and z at 2. Every triple the catalog passes has
         * length 1 to within rounding. The array is public, so a caller that holds it can change
         * the values every other holder sees.
         */
        public float[] coordinates;
        /**
         * Eight strings in fixed slot order: 0 ja, 1 en, 2 fr, 3 de, 4 it, 5 la, 6 lag, 7 abbrv. A
         * caller picks a language by index, not by key. The slots are only positional, so swapping
         * two constructor arguments puts a name in the wrong language with no error.
         */
        public String[] names;

        /**
         * Takes doubles and narrows them to float, so the stored values keep only about seven
         * significant digits; 0.919158082448998 for Pisces is held as roughly 0.9191581. The
         * eleven parameters are copied by position, so the argument order must match the slot
         * order of names.
         */
        public Constellation(double x, double y, double z, String ja, String en, String fr, String de, String it, String la, String lag, String abbrv) {
            // Each record gets its own array, so no two records share coordinate storage.
            coordinates = new float[3];
            // The explicit (float) cast is needed because Java will not narrow a double to a float
            // on assignment without it.
            coordinates [0] = (float) x;
            coordinates [1] = (float) y;
            coordinates [2] = (float) z;
            // The length is fixed at 8, so adding a language means changing this size, the
            // parameter list and every constructor call in the catalog.
            names = new String[8];
            // Index 7 holds the short code, such as Psc for the first record, so a loop that wants
            // only full names has to stop at index 6.
            names[0] = ja; names[1] = en; names[2] = fr; names[3] = de; names[4] = it; names[5] = la; names[6] = lag; names[7] = abbrv;
        }
    }

    /**
     * Holds exactly 90 records once the constructor returns, and every slot is filled, so there
     * are no null entries unless a caller writes one later. The index is the only handle the class
     * offers: there is no lookup by name, and two records share the name Serpens, so a search by
     * name can match twice.
     */
    public Constellation[] constellations;
    /**
     * A flat list of star ids with no link in this class to any record in constellations. Read two
     * at a time from index 0, they form pairs whose second value often opens the next pair; for
     * example 6031, 7438 then 7438, 7435 then 7435, 6031 closes back on 6031. A pair can also
     * restart from an earlier id, as 1789, 1798 follows 1763, 1764, so the pairs do not form one
     * continuous chain.
     */
    public long[] figureStarIds;

    /**
     * Does all setup at once: the 89 named records, one trailing unnamed record and the id table
     * are all built before the constructor returns, and nothing is computed later.
     */
    public ConstellationCatalog() {
        // The size 90 must equal the highest index written below plus one. Writing index 90 would
        // throw ArrayIndexOutOfBoundsException, and stopping at a lower final index would leave
        // null slots.
        constellations = new Constellation[90];

        // Each call lists x, y and z and then the names in slot order; here the English, Latin and
        // lag slots all read Pisces and the abbreviation is Psc.
        constellations[0] = new Constellation(0.919158082448998, 0.334546182596635, 0.207911690817759, "うお", "Pisces", "Poissons", "Fische",  "Pesci", "Pisces", "Pisces", "Psc");
        constellations[1] = new Constellation(0.84482101711783, 0.0739122617062507, -0.529919264233205, "ちょうこくしつ", "Sculptor", "Sculpteur", "Bildhauer",  "Scultore", "Sculptor", "Sculptor", "Scl");
        constellations[2] = new Constellation(0.781269212370688, 0.102856043096739, 0.615661475325658, "アンドロメダ", "Andromeda", "Andromède", "Andromeda",  "Andromeda", "Andromeda", "Andromeda", "And");
        constellations[3] = new Constellation(0.39044836208773, 0.161729006983099, 0.90630778703665, "カシオペヤ", "Cassiopeia", "Cassiopée", "Kassiopeia",  "Cassiopea", "Cassiopeia", "Cassiopeia", "Cas");
        constellations[4] = new Constellation(0.658965008919963, 0.116193310415384, -0.743144825477394, "ほうおう", "Phoenix", "Phénix", "Phönix",  "Fenice", "Phoenix", "Phoenix", "Phe");
        constellations[5] = new Constellation(0.916993074574261, 0.379830968090862, -0.121869343405147, "くじら", "Cetus", "Baleine", "Walfisch",  "Balena", "Cetus", "Cetus", "Cet");
        constellations[6] = new Constellation(0.715236509936233, 0.455655909924117, 0.529919264233205, "さんかく", "Triangulum", "Triangle", "Dreieck",  "Triangolo", "Triangulum", "Triangulum", "Tri");
        constellations[7] = new Constellation(0.23247018804254, 0.148099843326228, -0.961261695938319, "みずへび", "Hydrus", "Hydre Australe", "Südl.Wasserschlange",  "Hydrus", "Hydrus", "Hydrus", "Hyi");
        constellations[8] = new Constellation(0.649642531558259, 0.545114808627609, -0.529919264233205, "ろ", "Fornax", "Fourneau", "Fornax",  "Fornace", "Fornax", "Fornax", "For");
        constellations[9] = new Constellation(0.728551559399996, 0.611327344786169, 0.309016994374947, "おひつじ", "Aries", "Bélier", "Widder",  "Ariete", "Aries", "Aries", "Ari");
        constellations[10] = new Constellation(0.405579787672639, 0.579227965339569, 0.707106781186547, "ペルセウス", "Perseus", "Persée", "Perseus",  "Perseo", "Perseus", "Perseus", "Per");
        constellations[11] = new Constellation(0.395739568100668, 0.471624052015652, -0.788010753606722, "とけい", "Horologium", "Horloge", "Pendeluhr",  "Orologio", "Horologium", "Horologium", "Hor");
        constellations[12] = new Constellation(0.469846310392954, 0.813797681349374, -0.342020143325669, "エリダヌス", "Eridanus", "Eridan", "Eridanus",  "Eridano", "Eridanus", "Eridanus", "Eri");
        // The parts here are simple values: 0.25, 0.4330 and -0.8660 square to 0.0625, 0.1875 and
        // 0.75, which sum to exactly 1, the unit length every record's direction keeps.
        constellations[13] = new Constellation(0.25, 0.433012701892219, -0.866025403784439, "レチクル", "Reticulum", "Réticule", "Netz",  "Reticolo", "Reticulum", "Reticulum", "Ret");
        constellations[14] = new Constellation(0.446014910776881, 0.856786671965029, 0.258819045102521, "おうし", "Taurus", "Taureau", "Stier",  "Toro", "Taurus", "Taurus", "Tau");
        constellations[15] = new Constellation(0.269515550890739, 0.740487890264179, -0.615661475325658, "ちょうこくぐ", "Caelum", "Burin", "Grabstichel",  "Bulino", "Caelum", "Caelum", "Cae");
        constellations[16] = new Constellation(0.186277520816594, 0.511793282195579, -0.838670567945424, "かじき", "Dorado", "Dorade", "Schwertfisch",  "Dorado", "Dorado", "Dorado", "Dor");
        // Several slots repeat the English text here. Every slot is still filled, and each of
        // records 0 to 88 has text in all eight, so callers need no fallback language for them.
        constellations[17] = new Constellation(0.0870362988312832, 0.994829447880333, 0.0523359562429438, "オリオン", "Orion", "Orion", "Orion",  "Orione", "Orion", "Orion", "Ori");
        constellations[18] = new Constellation(0.0818996083190893, 0.936116806662859, -0.342020143325669, "うさぎ", "Lepus", "Lièvre", "Hase",  "Lepre", "Lepus", "Lepus", "Lep");
        constellations[19] = new Constellation(0.0524516353395159, 0.599524935296032, -0.798635510047293, "がか", "Pictor", "Peintre", "Maler",  "Pittore", "Pictor", "Pictor", "Pic");
        constellations[20] = new Constellation(0.0551627524676707, 0.419002703925548, 0.90630778703665, "きりん", "Camelopardalis", "Girafe", "Griraffe",  "Giraffa", "Camelopardalis", "Camelopardalis", "Cam");
        constellations[21] = new Constellation(0.0696056710628266, 0.79559646081691, -0.601815023152048, "はと", "Columba", "Colombe", "Taube",  "Colomba", "Columba", "Columba", "Col");
        constellations[22] = new Constellation(0.0196057762232084, 0.224095047667507, -0.974370064785235, "テーブルさん", "Mensa", "Table", "Tafelberg",  "Mensa", "Mensa", "Mensa", "Men");
        constellations[23] = new Constellation(0.031901200411999, 0.730657614949941, 0.681998360062498, "ぎょしゃ", "Auriga", "Cocher", "Fuhrmann",  "Auriga", "Auriga", "Auriga", "Aur");
        constellations[24] = new Constellation(-0.157378695624263, 0.89253893528903, -0.422618261740699, "おおいぬ", "Canis Major", "Grand Chien", "Gr.Hund",  "Cane Maggiore", "Canis Major", "Canis Major", "CMa");
        constellations[25] = new Constellation(-0.285988210106283, 0.907038720710245, 0.309016994374947, "ふたご", "Gemini", "Gémeaux", "Zwillinge",  "Gemelli", "Gemini", "Gemini", "Gem");
        constellations[26] = new Constellation(-0.258464342596353, 0.96460205851448, -0.0523359562429438, "いっかくじゅう", "Monoceros", "Licorne", "Einhorn",  "Unicorno", "Monoceros", "Monoceros", "Mon");
        constellations[27] = new Constellation(-0.457254907472355, 0.878378504724249, 0.139173100960065, "こいぬ", "Canis Minor", "Petit Chien", "Kl.Hund",  "Cane Minore", "Canis Minor", "Canis Minor", "CMi");
        constellations[28] = new Constellation(-0.293152516836974, 0.70773278199163, -0.642787609686539, "とも", "Puppis", "Poupe", "Schiffsheck",  "Poppa", "Puppis", "Puppis", "Pup");
        constellations[29] = new Constellation(-0.201275975926507, 0.315939996432086, -0.927183854566787, "とびうお", "Volans", "Poisson volant", "Fliegender Fisch",  "Pesce Volante", "Volans", "Volans", "Vol");
        constellations[30] = new Constellation(-0.379928196590915, 0.596367810529018, 0.707106781186547, "やまねこ", "Lynx", "Lynx", "Luchs",  "Lince", "Lynx", "Lynx", "Lyn");
        constellations[31] = new Constellation(-0.587215701058083, 0.699816421363698, 0.4067366430758, "かに", "Cancer", "Cancer", "Krebs",  "Cancro", "Cancer", "Cancer", "Cnc");
        constellations[32] = new Constellation(-0.244689485386212, 0.470044128084685, -0.848048096156426, "りゅうこつ", "Carina", "Carène", "Schiffskiel",  "Carena", "Carina", "Carina", "Car");
        // x and y are equal in size with opposite signs: 2 × 0.5997² + 0.5299² ≈ 0.7192 + 0.2808 =
        // 1, so the direction still has unit length after the sign change.
        constellations[33] = new Constellation(-0.59966055956455, 0.59966055956455, -0.529919264233205, "らしんばん", "Pyxis", "Boussole", "Kompass",  "Bussola", "Pyxis", "Pyxis", "Pyx");
        constellations[34] = new Constellation(-0.5308570016459, 0.40734090412049, -0.743144825477394, "ほ", "Vela", "Voiles", "Segel",  "Vela", "Vela", "Vela", "Vel");
        constellations[35] = new Constellation(-0.726596737304422, 0.378242320479085, -0.573576436351046, "ポンプ", "Antlia", "Machine Pneumatique", "Luftpumpe",  "Macchina Pneumatica", "Antlia", "Antlia", "Ant");
        // z is exactly 0.0 here, as it is for index 65, so the length comes from x and y alone:
        // 0.9063² + 0.4226² ≈ 0.8214 + 0.1786 = 1.
        constellations[36] = new Constellation(-0.90630778703665, 0.422618261740699, 0.0, "ろくぶんぎ", "Sextans", "Sextant", "Sextant",  "Sestante", "Sextans", "Sextans", "Sex");
        constellations[37] = new Constellation(-0.760093666487388, 0.35443749759818, 0.544639035015027, "こじし", "Leo Minor", "Petit Lion", "Kl.Löwe",  "Leoncino", "Leo Minor", "Leo Minor", "LMi");
        constellations[38] = new Constellation(-0.903290522317386, 0.328770863018299, 0.275637355816999, "しし", "Leo", "Lion", "Löwe",  "Leone", "Leo", "Leo", "Leo");
        constellations[39] = new Constellation(-0.875393853802358, 0.115247787225736, -0.469471562785891, "うみへび", "Hydra", "Hydre", "Wasserschlange",  "Hydra", "Hydra", "Hydra", "Hya");
        constellations[40] = new Constellation(-0.192085355716343, 0.0795643594709694, -0.978147600733806, "カメレオン", "Chamaeleon", "Caméléon", "Chamäleon",  "Camaleonte", "Chamaeleon", "Chamaeleon", "Cha");
        constellations[41] = new Constellation(-0.620885153014846, 0.166365675342802, 0.766044443118978, "おおぐま", "Ursa Major", "Grande Ourse", "Gr.Bär",  "Orsa Maggiore", "Ursa Major", "Ursa Major", "UMa");
        constellations[42] = new Constellation(-0.962250186899058, 0.0841859828293692, -0.258819045102521, "コップ", "Crater", "Coupe", "Becher",  "Cratere", "Crater", "Crater", "Crt");
        constellations[43] = new Constellation(-0.936607830800249, -0.165149230912913, -0.309016994374947, "からす", "Corvus", "Corbeau", "Rabe",  "Corvo", "Corvus", "Corvus", "Crv");
        // Names can hold spaces, periods and non-ASCII letters, as the German and Italian slots
        // show here. Code that writes names out needs a Unicode-capable encoding and must not
        // split names on spaces.
        constellations[44] = new Constellation(-0.462339234850303, -0.0815228813442159, -0.882947592858927, "みなみじゅうじ", "Crux", "Croix du Sud", "Kreuz d.Südens",  "Croce del Sud", "Crux", "Crux", "Cru");
        constellations[45] = new Constellation(-0.282409380467853, -0.0756713654313348, -0.956304755963035, "はえ", "Musca", "Mouche", "Fliege",  "Mosca", "Musca", "Musca", "Mus");
        constellations[46] = new Constellation(-0.891890782619024, -0.197727426167072, 0.4067366430758, "かみのけ", "Coma Berenices", "Chevelure de Bérénice", "Haar d.Berenice",  "Chioma di Berenice", "Coma Berenices", "Coma Berenices", "Com");
        // The English and lag slots read Canis Venatici while the Latin slot reads Canes Venatici,
        // so code that matches a Latin name must look at slot 5, not slot 1 or 6.
        constellations[47] = new Constellation(-0.708749816918624, -0.223467958892643, 0.669130606358858, "りょうけん", "Canis Venatici", "Chiens de Chasse", "Jagdhunde",  "Cani da caccia", "Canes Venatici", "Canis Venatici", "CVn");
        constellations[48] = new Constellation(-0.936116806662859, -0.34071865342161, -0.0871557427476582, "おとめ", "Virgo", "Vierge", "Jungfrau",  "Vergine", "Virgo", "Virgo", "Vir");
        constellations[49] = new Constellation(-0.690345527079855, -0.153045918733031, -0.707106781186547, "ケンタウルス", "Centaurus", "Centaure", "Zentaur",  "Centauro", "Centaurus", "Centaurus", "Cen");
        constellations[50] = new Constellation(-0.723268325690435, -0.506437933796758, 0.469471562785891, "うしかい", "Bootes", "Bouvier", "Bärenhüter",  "Bovaro", "Bootes", "Bootes", "Boo");
        constellations[51] = new Constellation(-0.358008265742849, -0.390697463858238, -0.848048096156426, "コンパス", "Circinus", "Compas", "Zirkel",  "Compasso", "Circinus", "Circinus", "Cir");
        constellations[52] = new Constellation(-0.445219924508504, -0.580221902113928, -0.681998360062498, "おおかみ", "Lupus", "Loup", "Wolf",  "Lupo", "Lupus", "Lupus", "Lup");
        constellations[53] = new Constellation(-0.585078282343165, -0.638500903312103, -0.5, "てんびん", "Libra", "Balance", "Waage",  "Bilancia", "Libra", "Libra", "Lib");
        // Shares every name slot with index 65 except the ja slot, which is へび（頭） here and へび（尾）
        // there. A search by English name, Latin name or abbreviation finds both 54 and 65, and a
        // search that stops at the first match returns 54.
        constellations[54] = new Constellation(-0.606444907981242, -0.790334391311505, 0.0871557427476582, "へび（頭）", "Serpens", "Serpent", "Schlange",  "Serpente", "Serpens", "Serpens", "Ser");
        constellations[55] = new Constellation(-0.450617367689085, -0.707327582860205, 0.544639035015027, "かんむり", "Corona Borealis", "Couronne Boréale", "Nördl.Krone",  "Corona Boreale", "Corona Borealis", "Corona Borealis", "CrB");
        // x and y are equal here: 2 × 0.1228² + 0.9848² ≈ 0.0302 + 0.9698 = 1. At z = 0.9848, this
        // is the record that points farthest toward positive z.
        constellations[56] = new Constellation(-0.122787803968973, -0.122787803968973, 0.984807753012208, "こぐま", "Ursa Minor", "Petite Ourse", "Kl.Bär",  "Orsa Minore", "Ursa Minor", "Ursa Minor", "UMi");
        constellations[57] = new Constellation(-0.180419556727682, -0.346582743829938, -0.92050485345244, "みなみのさんかく", "Triangulum Australe", "Triangle Austral", "Südl.Dreieck",  "Triangolo Australe", "Triangulum Australe", "Triangulum Australe", "TrA");
        constellations[58] = new Constellation(-0.251486319131856, -0.483100724230062, -0.838670567945424, "じょうぎ", "Norma", "Régle", "Winkelmann",  "Regolo", "Norma", "Norma", "Nor");
        constellations[59] = new Constellation(-0.112475527171933, -0.194813327669881, -0.974370064785235, "ふうちょう", "Apus", "Oiseau du Paradis", "Paradiesvogel",  "Uccello del Paradiso", "Apus", "Apus", "Aps");
        constellations[60] = new Constellation(-0.286842227851714, -0.788092543968642, -0.544639035015027, "さそり", "Scorpius", "Scorpion", "Skorpion",  "Scorpione", "Scorpius", "Scorpius", "Sco");
        constellations[61] = new Constellation(-0.0815228813442158, -0.462339234850303, 0.882947592858927, "りゅう", "Draco", "Dragon", "Drache",  "Dragone", "Draco", "Draco", "Dra");
        constellations[62] = new Constellation(-0.0803599480708374, -0.610394406057443, -0.788010753606722, "さいだん", "Ara", "Autel", "Altar",  "Altare", "Ara", "Ara", "Ara");
        // The English and lag slots read Ophiucheus, the Latin slot Ophiuchus and the French slot
        // Ophiucus, so the same record is spelled differently across its slots. Exact-string
        // matching has to use the slot the input came from.
        constellations[63] = new Constellation(-0.214826305876997, -0.969018844729679, -0.121869343405147, "へびつかい", "Ophiucheus", "Ophiucus", "Schlangenträger",  "Ofiuco", "Ophiuchus", "Ophiucheus", "Oph");
        constellations[64] = new Constellation(-0.120149993441224, -0.912629806825074, 0.390731128489274, "ヘルクレス", "Hercules", "Hercule", "Herkules",  "Ercole", "Hercules", "Hercules", "Her");
        // The second Serpens record. Its direction (0.1305, -0.9914, 0) differs from that of index
        // 54, so one abbreviation, Ser, leads to two separate positions.
        constellations[65] = new Constellation(0.130526192220051, -0.99144486137381, 0.0, "へび（尾）", "Serpens", "Serpent", "Schlange",  "Serpente", "Serpens", "Serpens", "Ser");
        constellations[66] = new Constellation(0.290049531394481, -0.796904538029732, -0.529919264233205, "いて", "Sagittarius", "Sagittaire", "Schütze",  "Sagittario", "Sagittarius", "Sagittarius", "Sgr");
        constellations[67] = new Constellation(0.0969998643375988, -0.7367871184761, -0.669130606358858, "みなみのかんむり", "Corona Australis", "Couronne Australe", "Südl.Krone",  "Corona Australe", "Corona Australis", "Corona Australis", "CrA");
        constellations[68] = new Constellation(0.169853548356705, -0.963287340792942, -0.207911690817759, "たて", "Scutum", "Ecu", "Schild",  "Scudo", "Scutum", "Scutum", "Sct");
        constellations[69] = new Constellation(0.126998237516133, -0.720242795548736, 0.681998360062498, "こと", "Lyra", "Lyre", "Leier",  "Lira", "Lyra", "Lyra", "Lyr");
        constellations[70] = new Constellation(0.210568626030974, -0.578532545265687, -0.788010753606722, "ぼうえんきょう", "Telescopium", "Télescope", "Teleskop",  "Telescopio", "Telescopium", "Telescopium", "Tel");
        constellations[71] = new Constellation(0.216777843069669, -0.416426362060195, -0.882947592858927, "くじゃく", "Pavo", "Paon", "Pfau",  "Pavone", "Pavo", "Pavo", "Pav");
        constellations[72] = new Constellation(0.422039078100902, -0.905065723712857, 0.0523359562429438, "わし", "Aquila", "Aigle", "Adler",  "Aquila", "Aquila", "Aquila", "Aql");
        constellations[73] = new Constellation(0.363953572029015, -0.878661649666579, 0.309016994374947, "や", "Sagitta", "Flèche", "Pfeil",  "Freccia", "Sagitta", "Sagitta", "Sge");
        constellations[74] = new Constellation(0.523988148039328, -0.748332629178859, 0.4067366430758, "こぎつね", "Vulpecula", "Renard", "Füchschen",  "Volpetta", "Vulpecula", "Vulpecula", "Vul");
        constellations[75] = new Constellation(0.517532124369573, -0.564787206900955, 0.642787609686539, "はくちょう", "Cygnus", "Cygne", "Schwan",  "Cigno", "Cygnus", "Cygnus", "Cyg");
        constellations[76] = new Constellation(0.6365320448553, -0.758589351257642, 0.139173100960065, "いるか", "Delphinus", "Dauphin", "Delfin",  "Delfino", "Delphinus", "Delphinus", "Del");
        constellations[77] = new Constellation(0.6601410503592, -0.660141050359201, -0.3583679495453, "やぎ", "Capricornus", "Capricorne", "Steinbock",  "Capricorno", "Capricornus", "Capricornus", "Cap");
        constellations[78] = new Constellation(0.579227965339569, -0.579227965339569, -0.573576436351046, "けんびきょう", "Microscopium", "Microscope", "Mikroskop",  "Microscopio", "Microscopium", "Microscopium", "Mic");
        // At z = -0.9962, this is the record that points farthest toward negative z; the next
        // closest are Chamaeleon at -0.9781 and Mensa and Apus at -0.9744.
        constellations[79] = new Constellation(0.0754790873051735, -0.0435778713738292, -0.996194698091746, "はちぶんぎ", "Octans", "Octant", "Oktant",  "Ottante", "Octans", "Octans", "Oct");
        constellations[80] = new Constellation(0.731781783343252, -0.670554460655485, 0.121869343405147, "こうま", "Equuleus", "Petit Cheval", "Füllen",  "Cavallino", "Equuleus", "Equuleus", "Equ");
        constellations[81] = new Constellation(0.502821934615751, -0.460751413668163, -0.73135370161917, "インデアン", "Indus", "Indien", "Inder",  "Indiano", "Indus", "Indus", "Ind");
        constellations[82] = new Constellation(0.346582743829938, -0.180419556727682, 0.92050485345244, "ケフェウス", "Cepheus", "Céphée", "Kepheus",  "Cefeo", "Cepheus", "Cepheus", "Cep");
        constellations[83] = new Constellation(0.760316681568908, -0.395795812409617, -0.515038074910054, "みなみのうお", "Piscis Austrinus", "Poisson Austral", "Südl.Fisch",  "Pesce Australe", "Piscis Austrinus", "Piscis Austrinus", "PsA");
        constellations[84] = new Constellation(0.900200559946775, -0.372875280785809, -0.224951054343865, "みずがめ", "Aquarius", "Verseau", "Wassermann",  "Acquario", "Aquarius", "Aquarius", "Aqr");
        constellations[85] = new Constellation(0.618196071791816, -0.256065197141942, -0.743144825477394, "つる", "Grus", "Grue", "Kranich",  "Gru", "Grus", "Grus", "Gru");
        constellations[86] = new Constellation(0.664583318453635, -0.275279423830414, 0.694658370458997, "とかげ", "Lacerta", "Lézard", "Eidechse",  "Lucertola", "Lacerta", "Lacerta", "Lac");
        constellations[87] = new Constellation(0.893700790312909, -0.325280486014079, 0.309016994374947, "ペガスス", "Pegasus", "Pégase", "Pegasus",  "Pegaso", "Pegasus", "Pegasus", "Peg");
        constellations[88] = new Constellation(0.453990499739547, 0.0, -0.891006524188368, "きょしちょう", "Tucana", "Toucan", "Tukan",  "Tucano", "Tucana", "Tucana", "Tuc");
        // The last slot has direction (1, 0, 0) and an empty string in all eight name slots. It
        // leaves the array with no null entry, so a loop over all 90 records gets a zero-length
        // name here, not a missing one. Code that shows or matches names should expect this
        // record.
        constellations[89] = new Constellation(1.0, 0.0, 0.0, "", "", "", "",  "", "", "", "");

        // The list is not sorted, repeats ids freely and has no marker where one run of pairs ends
        // and the next begins. Readers must walk it in order, two entries at a time, and an odd
        // count would leave the last value without a partner. The list ends with two zeros, stored
        // like every other pair.
        figureStarIds = new long[] {
                1799, 2495, 2495, 2494, 2494, 2492, 2492, 3208, 3208, 3211, 3211, 3946, 3946, 3952,
                3952, 3945, 3945, 3944, 3944, 3932, 3932, 3928, 3928, 4595, 4595, 4581, 4581, 4576,
                4576, 4579, 4579, 4586, 6031, 7438, 7438, 7435, 7435, 6031, 2458, 1789, 1789, 1787,
                1787, 1778, 1778, 1763, 1763, 1764, 1789, 1798, 1798, 1221, 1221, 1237, 1798, 1793,
                1793, 1200, 1200, 1208, 1208, 1222, 641, 652, 652, 315, 315, 675, 675, 333, 7466,
                7461, 7461, 7446, 7446, 7447, 7446, 7444, 3972, 3981, 3981, 3973, 3973, 3960, 3960,
                3972, 3972, 3970, 3970, 4648, 4648, 5355, 5355, 5343, 5343, 5329, 5329, 4608, 4648,
                5370, 2502, 1820, 1820, 1826, 1826, 2502, 8718, 9164, 9164, 9183, 9183, 8718, 6074,
                6778, 3255, 2514, 2514, 2503, 2503, 3221, 691, 709, 709, 716, 716, 1276, 1276, 1264,
                1264, 1262, 1262, 1855, 1855, 1845, 1276, 1292, 1292, 1295, 1295, 1881, 1881, 1884,
                1884, 1878, 1292, 1301, 1301, 1302, 1302, 742, 7519, 8163, 8163, 8734, 8146, 8158,
                8158, 7487, 7487, 7489, 7489, 7494, 7494, 7501, 7501, 6795, 6795, 6800, 6800, 6808,
                6808, 6811, 6811, 6106, 6106, 6089, 6089, 6086, 6086, 6079, 6079, 6071, 6071, 6063,
                6063, 5371, 5371, 4660, 4660, 4674, 4674, 4682, 4682, 4688, 4688, 5392, 5392, 4704,
                4704, 4723, 4723, 4737, 8752, 8745, 8745, 8747, 8747, 8177, 8177, 8752, 2630, 3299,
                3299, 3288, 3288, 3282, 3282, 3272, 3272, 2573, 3272, 3990, 3282, 4015, 3282, 3313,
                3313, 2640, 7526, 6813, 6813, 6822, 8176, 8179, 8179, 8770, 3378, 3382, 3382, 4100,
                4100, 4094, 4094, 4064, 4094, 4797, 4797, 4803, 4803, 4746, 4746, 4767, 4767, 4064,
                4064, 3329, 3329, 4033, 4033, 4032, 4032, 4034, 4034, 4038, 5443, 6125, 6125, 6135,
                6135, 6138, 6138, 5443, 5443, 5426, 5426, 6117, 6117, 6125, 8793, 8200, 8200, 8198,
                8198, 7531, 7531, 8182, 131, 374, 374, 378, 378, 763, 6831, 6835, 6835, 6843, 6843,
                6850, 9199, 9191, 9191, 9188, 9188, 9193, 9193, 9199, 1327, 1345, 1345, 1947, 1947,
                2630, 2630, 1906, 1906, 1327, 1327, 1320, 1320, 1321, 5507, 5505, 5505, 5509, 5509,
                5507, 5507, 5495, 5495, 5489, 5489, 5476, 5489, 6166, 5489, 6182, 6182, 6192, 6192,
                6894, 6894, 6862, 5495, 6200, 6200, 6205, 6205, 6192, 6205, 6229, 3420, 3414, 3414,
                2698, 2698, 2709, 2709, 2730, 2730, 1989, 1989, 2686, 2686, 2672, 2672, 2667, 4116,
                4824, 4116, 4845, 4116, 4873, 4873, 4892, 4116, 4129, 4179, 4171, 6978, 6272, 6272,
                6262, 6262, 6917, 6917, 7566, 7566, 8230, 8230, 7597, 7597, 7627, 7627, 6978, 8833,
                8822, 8822, 8799, 8799, 9208, 9208, 8816, 8816, 8822, 2035, 2033, 2033, 1410, 1410,
                1398, 1398, 810, 3501, 3491, 3491, 2757, 2757, 2758, 3491, 4199, 8215, 8281, 8281,
                8328, 8328, 8851, 8851, 8837, 8851, 8215, 8851, 8866, 8866, 8873, 8873, 8877, 8877,
                8865, 6297, 7019, 7019, 7017, 7700, 7676, 7676, 7667, 7667, 7643, 7643, 8304, 8304,
                8334, 8334, 8339, 8339, 8355, 8355, 8392, 8392, 7754, 7754, 7752, 7752, 7737, 7737,
                7717, 7717, 7700, 7072, 7065, 7065, 7042, 4962, 4958, 4958, 4973, 2067, 2058, 2058,
                2052, 2774, 2778, 2778, 2781, 2781, 2792, 2792, 2795, 2795, 3521, 3521, 3523, 3523,
                4257, 4257, 3513, 3523, 3537, 3537, 3551, 3551, 2812, 2812, 3521, 3537, 3541, 3541,
                4275, 4220, 4213, 4213, 4211, 4211, 4209, 4209, 4217, 4217, 4220, 4220, 4231, 4231,
                4947, 4947, 4944, 4944, 5607, 5607, 5618, 5618, 5625, 5625, 5638, 5638, 6351, 6351,
                7087, 7087, 7098, 7098, 6399, 6399, 6418, 6418, 6437, 9216, 9245, 9245, 9275, 453,
                882, 882, 894, 894, 899, 899, 910, 910, 915, 915, 1484, 453, 431, 431, 415, 415,
                860, 860, 882, 431, 860, 860, 856, 856, 1411, 1411, 1408, 894, 1453, 1453, 1441,
                1441, 1429, 1429, 1425, 5643, 5653, 5653, 5655, 5655, 4990, 6357, 5656, 5656, 5662,
                5662, 5666, 5656, 5653, 6374, 6375, 6375, 6387, 6387, 5678, 5678, 5672, 5672, 6375,
                8949, 8446, 8453, 8437, 8964, 9282, 9282, 9277, 9277, 8957, 8957, 8940, 8940, 8913,
                3582, 2862, 2862, 2839, 2104, 1462, 5032, 5701, 5701, 5021, 5021, 5009, 5009, 5003,
                5003, 4287, 5009, 4310, 4310, 3579, 9008, 8997, 8997, 8481, 8481, 7841, 7841, 7837,
                7837, 7158, 7837, 7131, 7131, 7124, 8481, 7827, 7827, 7841, 7827, 7802, 7802, 8434,
                8434, 8904, 7880, 7865, 7865, 7843, 3608, 3600, 3618, 3608, 3608, 2139, 2139, 2140,
                2140, 1490, 1490, 939, 2140, 1503, 1503, 2155, 2155, 2891, 2891, 3608, 8534, 9009,
                9009, 8535, 8533, 7872, 7872, 7879, 7879, 7902, 7902, 7909, 7909, 7221, 6444, 5732,
                5732, 5066, 5066, 5752, 5752, 5758, 3651, 3660, 3660, 3654, 3654, 3651, 3651, 3639,
                3639, 4359, 4359, 4364, 4364, 4363, 4363, 5080, 5080, 5090, 4456, 5141, 5141, 5129,
                2919, 2917, 2917, 2914, 2914, 2912, 2912, 2911, 2911, 2910, 2910, 2166, 8, 67, 67,
                64, 64, 215, 215, 221, 221, 213, 213, 209, 209, 215, 9058, 9038, 9038, 9026, 9026,
                9058, 8558, 7936, 9418, 9301, 9301, 9304, 9301, 9321, 9321, 9324, 5766, 6477, 6477,
                6475, 6477, 6501, 6501, 6505, 6505, 7244, 7244, 7246, 7246, 7957, 7957, 7970, 7970,
                7982, 7982, 7987, 7987, 7284, 7284, 7280, 997, 992, 992, 989, 989, 999, 999, 997,
                997, 553, 553, 254, 254, 250, 250, 241, 241, 537, 537, 529, 529, 517, 517, 970, 970,
                951, 951, 491, 491, 194, 194, 459, 7978, 8583, 8583, 8584, 8584, 9071, 8569, 8571,
                8571, 8570, 8570, 8566, 8584, 8570, 6525, 5799, 5799, 5809, 5809, 5129, 5129, 4410,
                4410, 4408, 4408, 3711, 3711, 4390, 4390, 4380, 4380, 5090, 5090, 5093, 5093, 5096,
                5096, 5782, 5782, 5781, 5782, 5799, 3671, 3670, 3670, 2927, 2927, 2944, 2944, 3698,
                3698, 2927, 2927, 2192, 2192, 2198, 2198, 2944, 2944, 2954, 2954, 2964, 2964, 2226,
                2192, 2193, 2193, 2202, 2202, 2198, 2202, 2208, 2208, 2224, 2224, 1553, 2193, 1531,
                1531, 1526, 1526, 1522, 1522, 1516, 8040, 8042, 8042, 6601, 6601, 6603, 6603, 6592,
                6592, 6583, 6583, 6569, 6569, 6555, 6569, 6563, 6563, 7319, 7319, 7313, 6563, 7308,
                7338, 7343, 7343, 7345, 7345, 7347, 7347, 8035, 8035, 8033, 8033, 8023, 5161, 5169,
                5169, 5850, 5850, 5832, 5832, 5142, 5142, 5161, 2258, 2246, 2246, 2257, 2257, 2258,
                2258, 2265, 2265, 2273, 2273, 2268, 2268, 2258, 8007, 8008, 8008, 8639, 8645, 9125,
                9125, 9131, 9125, 9116, 9116, 9092, 9092, 9072, 9072, 9335, 9335, 9341, 9341, 9125,
                5204, 4497, 4497, 4490, 4490, 3792, 3792, 3761, 4490, 4476, 4476, 5175, 3786, 3793,
                3793, 3804, 3793, 3788, 3037, 3061, 3061, 3083, 1648, 1633, 1633, 2324, 2324, 2317,
                2317, 3040, 1032, 1039, 1039, 1607, 1607, 1633, 1633, 2365, 2365, 2378, 2378, 3127,
                3824, 3825, 3825, 3826, 3826, 3832, 3832, 3839, 3839, 3837, 3837, 3827, 3827, 3826,
                5897, 5901, 5901, 5922, 5922, 5933, 5933, 5939, 5939, 5946, 5946, 5941, 5941, 6668,
                6668, 6658, 6658, 6650, 6650, 6647, 6647, 5904, 5904, 5901, 7380, 7388, 7388, 7397,
                7397, 8078, 8078, 8071, 8071, 7380, 9455, 9420, 9420, 9353, 9353, 9455, 4530, 4532,
                4532, 4529, 4529, 4527, 4527, 4530, 8067, 8648, 8648, 8663, 585, 266, 266, 293, 293,
                622, 622, 1121, 1121, 585, 6703, 7428, 7428, 7425, 7425, 7418, 7418, 7412, 7412,
                7403, 7403, 6686, 6686, 6699, 6699, 6703, 5972, 5970, 5970, 5964, 5964, 5260, 5260,
                5954, 5954, 5239, 5239, 5255, 5255, 5265, 5265, 5269, 5269, 5273, 5273, 5290, 5290,
                5292, 5292, 5992, 5992, 6718, 6720, 6000, 5273, 5278, 5278, 6713, 5255, 5260, 8088,
                8100, 8100, 8113, 8113, 8109, 7405, 7411, 7411, 8092, 8092, 8095, 8095, 8100, 8100,
                8675, 8675, 8677, 1132, 1135, 1135, 1717, 1717, 1718, 1718, 1715, 1715, 1720, 1720,
                2403, 2403, 2404, 3900, 3156, 3156, 2458, 2458, 3185, 3185, 3900, 3900, 3888, 3888,
                4541, 4541, 3854, 3156, 3151, 3151, 2400, 3156, 3152, 3152, 3138, 3138, 3128, 9138,
                8681, 8681, 9160, 0, 0
        };
    }
}
