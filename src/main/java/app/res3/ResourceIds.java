/*
 * Holds only public constants: int arrays whose entries are fixed attribute identifiers, and plain
 * int values that act as zero-based positions within such arrays. Nothing in the class links a
 * position constant to a particular array, so each caller must pair them itself, reading an entry
 * as IDS_x[ID_y]. The ints are compile-time constants, and each array is built once when the class
 * initializes and is then shared by every reader. The class is abstract with no instance members,
 * so it cannot be instantiated directly and is used only through its static fields.
 */
package app.res3;

/*
 * Style attribute arrays and the indices of single attributes within them.
 */
public abstract class ResourceIds {

	/**
	 * Java copies compile-time constants like this one into every class that reads them. Changing
	 * a value here reaches other classes only after they are recompiled too.
	 */
	public static final int ID_A = 6;
	/**
	 * ID_A through ID_S step by one from 6 to 24. The run starts at 6, so positions 0 to 5 of
	 * whatever array it serves are left to other names.
	 */
	public static final int ID_B = 7;
	public static final int ID_C = 8;
	public static final int ID_D = 9;
	public static final int ID_E = 10;
	public static final int ID_F = 11;
	public static final int ID_G = 12;
	public static final int ID_H = 13;
	public static final int ID_I = 14;
	public static final int ID_J = 15;
	public static final int ID_K = 16;
	public static final int ID_L = 17;
	public static final int ID_M = 18;
	public static final int ID_N = 19;
	public static final int ID_O = 20;
	public static final int ID_P = 21;
	public static final int ID_Q = 22;
	public static final int ID_R = 23;
	public static final int ID_S = 24;
	/**
	 * ID_T jumps to 26 right after ID_S at 24, so no constant in this run names position 25.
	 */
	public static final int ID_T = 26;
	/**
	 * ID_V and ID_X are both 0, as are many constants below. Equal values are expected: each is
	 * only a position in the array it is paired with, not a unique key.
	 */
	public static final int ID_V = 0;
	public static final int ID_X = 0;
	public static final int ID_Y = 1;
	/**
	 * ID_Z is 3 while ID_Y is 1, so position 2 has no name in this pair.
	 */
	public static final int ID_Z = 3;
	/**
	 * ID_b to ID_j count 0 to 8, nine positions, which is the length of the nine-entry IDS_a. A
	 * position is valid for an array only below that array's length. Used directly on a shorter
	 * array, it throws ArrayIndexOutOfBoundsException.
	 */
	public static final int ID_b = 0;
	public static final int ID_c = 1;
	public static final int ID_d = 2;
	public static final int ID_e = 3;
	public static final int ID_f = 4;
	public static final int ID_g = 5;
	public static final int ID_h = 6;
	public static final int ID_i = 7;
	public static final int ID_j = 8;
	/**
	 * ID_m to ID_o name three positions, 0 to 2, the same count as the three entries of IDS_l. The
	 * code here does not tie them to that array.
	 */
	public static final int ID_m = 0;
	public static final int ID_n = 1;
	public static final int ID_o = 2;
	/**
	 * ID_u to ID_z name six consecutive positions, 0 to 5. The highest, 5, exists only in arrays
	 * with at least six entries, so it is out of range for the five-entry IDS_s or IDS_O0.
	 */
	public static final int ID_u = 0;
	public static final int ID_v = 1;
	public static final int ID_w = 2;
	public static final int ID_x = 3;
	public static final int ID_y = 4;
	public static final int ID_z = 5;
	/**
	 * Every IDS_ array lists its identifiers in ascending numeric order. The position constants
	 * depend on that order, so inserting or removing an entry shifts every later position and
	 * silently redirects any constant that points past it.
	 */
	public static final int[] IDS_a = { 16842964, 16843919, 16844096, 2130969026, 2130969056, 2130969386, 2130969387, 2130969388, 2130969778 };
	/**
	 * IDS_k has four entries, so only positions 0 to 3 can be read from it.
	 */
	public static final int[] IDS_k = { 2130969768, 2130969769, 2130969773, 2130969774 };
	public static final int[] IDS_l = { 2130969382, 2130969383, 2130969384 };
	/**
	 * IDS_p has 28 entries, valid positions 0 to 27. Its identifiers come mostly in consecutive
	 * runs, such as 2130968659 to 2130968664, but positions count entries and not identifier
	 * values: 2130968666 sits at position 8, not 9.
	 */
	public static final int[] IDS_p = { 2130968637, 2130968649, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130969228, 2130969229, 2130969308, 2130969494, 2130969498, 2130969581, 2130969583, 2130970019, 2130970020 };
	/**
	 * IDS_q has 18 entries, positions 0 to 17. Its single smaller identifier comes first because
	 * the array is kept in ascending order.
	 */
	public static final int[] IDS_q = { 16843065, 2130969192, 2130969250, 2130969253, 2130969258, 2130969509, 2130969719, 2130969721, 2130969981, 2130969984, 2130970001, 2130970029, 2130970030, 2130970031, 2130970037, 2130970039, 2130970040, 2130970041 };
	/**
	 * IDS_r holds 2130969026 at position 2, while IDS_a holds the same identifier at position 3. A
	 * shared identifier therefore sits at a different index in each array, and an index found for
	 * one array cannot be reused for another.
	 */
	public static final int[] IDS_r = { 2130968617, 2130968657, 2130969026, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969196, 2130969504, 2130969574, 2130969600, 2130969602, 2130969603, 2130969661 };
	public static final int[] IDS_s = { 16843072, 2130968894, 2130969271, 2130969695, 2130969706 };
	/**
	 * IDS_t has 27 entries, positions 0 to 26.
	 */
	public static final int[] IDS_t = { 16843039, 16843040, 16843840, 2130968657, 2130968681, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968692, 2130968693, 2130968694, 2130968695, 2130969169, 2130969427, 2130969428, 2130969429, 2130969600, 2130969602, 2130969603, 2130969607, 2130969695, 2130969706, 2130969718 };
	public static final int[] IDS_U = { 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754 };
	/**
	 * IDS_W has 44 entries, positions 0 to 43. It is the second-longest array here after IDS_T5,
	 * so any position constant above 43 is out of range for it.
	 */
	public static final int[] IDS_W = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 16844144, 2130968764, 2130968765, 2130968769, 2130968770, 2130968773, 2130968774, 2130968775, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968788, 2130968789, 2130968790, 2130968792, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130969044, 2130969162, 2130969193, 2130969232, 2130969237, 2130969671, 2130969695, 2130969706, 2130969724, 2130969899, 2130969914 };
	public static final int[] IDS_N0 = { 2130968763, 2130968784, 2130968785, 2130968786, 2130969692, 2130969736, 2130969737 };
	public static final int[] IDS_O0 = { 2130969249, 2130969252, 2130969254, 2130969256, 2130969257 };
	public static final int[] IDS_P0 = { 2130968802, 2130968805 };
	public static final int[] IDS_S0 = { 2130968803, 2130969463, 2130969693 };
	/**
	 * IDS_W0 has 33 entries, positions 0 to 32.
	 */
	public static final int[] IDS_W0 = { 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968936, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969089, 2130969164, 2130969497, 2130969677, 2130969679, 2130969779, 2130969790, 2130969792, 2130969949, 2130969951, 2130969952, 2130969959, 2130969960, 2130969963, 2130969966 };
	public static final int[] IDS_E1 = { 2130969318, 2130969319 };
	public static final int[] IDS_H1 = { 2130968657, 2130969600, 2130969607 };
	public static final int[] IDS_I1 = { 2130968817, 2130969026, 2130969079, 2130969080, 2130969193, 2130969724, 2130969728 };
	public static final int[] IDS_J1 = { 2130968682, 2130968683 };
	public static final int[] IDS_M1 = { 16842766, 2130968657, 2130968658, 2130968699, 2130969026, 2130969044, 2130969097, 2130969098, 2130969193, 2130969230, 2130969496, 2130969637, 2130969671, 2130969695, 2130969706, 2130969724, 2130970015 };
	/**
	 * IDS_c2 holds a single entry, so 0 is its only valid position. That identifier, 2130968682,
	 * is also IDS_J1[0].
	 */
	public static final int[] IDS_c2 = { 2130968682 };
	public static final int[] IDS_e2 = { 2130968657, 2130969425, 2130969427, 2130969428, 2130969429 };
	public static final int[] IDS_f2 = { 2130969225, 2130969391 };
	public static final int[] IDS_g2 = { 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150 };
	public static final int[] IDS_q2 = { 16843017, 16843264, 2130969166 };
	public static final int[] IDS_u2 = { 2130969425, 2130969427, 2130969428, 2130969429, 2130969600, 2130969602, 2130969603, 2130969605, 2130969607 };
	public static final int[] IDS_v2 = { 2130969248, 2130969255, 2130969997, 2130969999, 2130970000 };
	/**
	 * IDS_w2 and IDS_x2 below each hold one entry, so any position constant above 0 is out of
	 * range for either.
	 */
	public static final int[] IDS_w2 = { 2130969800 };
	public static final int[] IDS_x2 = { 2130969775 };
	public static final int[] IDS_y2 = { 2130969507, 2130969638 };
	public static final int[] IDS_z2 = { 2130968903, 2130968904, 2130968919, 2130969253, 2130969257, 2130969509, 2130969721 };
	public static final int[] IDS_A2 = { 2130968650, 2130968651, 2130968652, 2130968653, 2130968657 };
	public static final int[] IDS_B2 = { 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435 };
	public static final int[] IDS_C2 = { 16843296, 16843916, 2130969018, 2130969731, 2130969732, 2130969733, 2130969734 };
	public static final int[] IDS_K2 = { 16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658, 2130968947, 2130969026, 2130969231, 2130969233, 2130969235, 2130969236, 2130969238, 2130969239, 2130969591, 2130969671, 2130969685, 2130969686, 2130969687, 2130969688, 2130969695, 2130969706, 2130969781, 2130969782, 2130969965 };
	/**
	 * IDS_m3 and IDS_y3 both have eight entries and agree at positions 0, 1 and 3. However,
	 * 2130969695 sits at position 6 here and at position 5 in IDS_y3, so a shared index does not
	 * mean a shared attribute.
	 */
	public static final int[] IDS_m3 = { 16842766, 16843027, 2130968731, 2130969260, 2130969592, 2130969596, 2130969695, 2130969706 };
	/**
	 * IDS_v3 and IDS_Y4 list the same two identifiers. Each array initializer still creates its
	 * own array object, so the two are distinct arrays with equal contents.
	 */
	public static final int[] IDS_v3 = { 2130969380, 2130969381 };
	public static final int[] IDS_y3 = { 16842766, 16843027, 2130968762, 2130969260, 2130969692, 2130969695, 2130969706, 2130969737 };
	public static final int[] IDS_D3 = { 16843277, 2130968657, 2130968975, 2130968976, 2130968977, 2130968978, 2130969580, 2130969648, 2130970053, 2130970054, 2130970055 };
	public static final int[] IDS_N3 = { 16843191, 16843192, 16843193, 16843194, 2130969268, 2130969282, 2130969283, 2130969290, 2130969291, 2130969296 };
	public static final int[] IDS_Y3 = { 16843237, 2130968739, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769, 2130969671, 2130969695, 2130969706, 2130969770, 2130969781, 2130969782 };
	public static final int[] IDS_Z3 = { 16843015, 2130968724, 2130968726, 2130968728, 2130968729, 2130968734, 2130968755, 2130968771, 2130969045, 2130969052, 2130969671, 2130970017 };
	public static final int[] IDS_l4 = { 2130969771, 2130969772 };
	public static final int[] IDS_m4 = { 2130968992, 2130968994, 2130968995, 2130968997, 2130969310 };
	public static final int[] IDS_r4 = { 2130968734, 2130969671, 2130970017 };
	/**
	 * The two identifiers in IDS_v4 also appear side by side in IDS_M1, IDS_K2, IDS_W4 and other
	 * arrays, each time at that array's own positions. In IDS_M1, for example, they sit at
	 * positions 13 and 14.
	 */
	public static final int[] IDS_v4 = { 2130969695, 2130969706 };
	public static final int[] IDS_y4 = { 2130968974, 2130969780 };
	public static final int[] IDS_B4 = { 2130969924, 2130969925, 2130969926, 2130969927, 2130969986, 2130969987, 2130969988 };
	public static final int[] IDS_C4 = { 16843958, 16844144, 16844159, 2130969162, 2130969390 };
	public static final int[] IDS_I4 = { 16842804, 16844159, 2130969390 };
	public static final int[] IDS_M4 = { 2130968657, 2130968804, 2130969299 };
	public static final int[] IDS_N4 = { 2130969422, 2130969424, 2130969574, 2130969695, 2130969706, 2130969791, 2130969950 };
	public static final int[] IDS_T4 = { 16843093, 16843097, 16843173, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969064, 2130969078, 2130969426, 2130969695 };
	/**
	 * IDS_U4 has 24 entries, positions 0 to 23.
	 */
	public static final int[] IDS_U4 = { 2130968614, 2130968657, 2130969026, 2130969226, 2130969227, 2130969234, 2130969266, 2130969267, 2130969269, 2130969272, 2130969274, 2130969275, 2130969279, 2130969280, 2130969281, 2130969293, 2130969294, 2130969295, 2130969296, 2130969303, 2130969304, 2130969307, 2130969501, 2130969503 };
	public static final int[] IDS_V4 = { 2130968816, 2130968928, 2130969056, 2130969063, 2130969065, 2130969066, 2130969185, 2130969186, 2130969277, 2130969289, 2130969505, 2130969600, 2130969605, 2130969607, 2130969680, 2130969695, 2130969706, 2130969788 };
	/**
	 * IDS_W4 has 38 entries, positions 0 to 37.
	 */
	public static final int[] IDS_W4 = { 16842931, 16842964, 16842973, 16843039, 2130968702, 2130968994, 2130968995, 2130969016, 2130969026, 2130969040, 2130969185, 2130969267, 2130969270, 2130969273, 2130969274, 2130969275, 2130969276, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969292, 2130969294, 2130969296, 2130969297, 2130969503, 2130969695, 2130969706, 2130969764, 2130969784, 2130969785, 2130969786, 2130969787, 2130969976 };
	public static final int[] IDS_X4 = { 2130969592 };
	public static final int[] IDS_Y4 = { 2130969380, 2130969381 };
	public static final int[] IDS_Z4 = { 2130969463 };
	public static final int[] IDS_b5 = { 2130969510, 2130970018 };
	public static final int[] IDS_c5 = { 2130969261 };
	public static final int[] IDS_d5 = { 2130968691 };
	public static final int[] IDS_f5 = { 16842804, 16843039, 16843087, 16843088, 2130968616, 2130968657, 2130968980, 2130968982, 2130969026, 2130969041, 2130969165, 2130969194, 2130969386, 2130969387, 2130969574, 2130969765, 2130969781, 2130969782, 2130969896, 2130969948 };
	public static final int[] IDS_g5 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968627, 2130968628, 2130968640, 2130968647, 2130968657, 2130968806, 2130968893, 2130968902, 2130968981, 2130968999, 2130969170, 2130969185, 2130969194, 2130969240, 2130969311, 2130969644, 2130969645, 2130969681, 2130969682, 2130969683, 2130969789, 2130969799, 2130970016, 2130970027 };
	public static final int[] IDS_h5 = { 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952 };
	public static final int[] IDS_s5 = { 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130969695, 2130969706, 2130969781, 2130969782 };
	public static final int[] IDS_t5 = { 16843039, 16843040, 16843840, 2130968657, 2130968684, 2130968941, 2130969695, 2130969706 };
	/**
	 * IDS_z5 has 42 entries, positions 0 to 41. Its last identifier, 2130970000, is also the last
	 * entry of IDS_v2, at position 4 there.
	 */
	public static final int[] IDS_z5 = { 16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968756, 2130968937, 2130969183, 2130969184, 2130969302, 2130969305, 2130969511, 2130969921, 2130969922, 2130969923, 2130969928, 2130969929, 2130969930, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969942, 2130969943, 2130969944, 2130969945, 2130969981, 2130969982, 2130969983, 2130969985, 2130969989, 2130969990, 2130969991, 2130969992, 2130969993, 2130969994, 2130969995, 2130969996, 2130969998, 2130970000 };
	public static final int[] IDS_A5 = { 2130969740, 2130969741, 2130969742, 2130969743 };
	public static final int[] IDS_B5 = { 16843039, 2130968612, 2130968630, 2130968654, 2130968657, 2130968658, 2130969026, 2130969492, 2130969695, 2130969706 };
	public static final int[] IDS_M5 = { 2130970042 };
	public static final int[] IDS_O5 = { 2130970017 };
	public static final int[] IDS_P5 = { 16842754, 16842994, 16843087 };
	public static final int[] IDS_Q5 = { 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969828, 2130969829, 2130969831, 2130969832, 2130969833 };
	public static final int[] IDS_R5 = { 2130969904 };
	/**
	 * IDS_T5 is the longest array here, with 75 entries and positions 0 to 74. It is the only
	 * array in this class long enough for position values above 43.
	 */
	public static final int[] IDS_T5 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968961, 2130968962, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053, 2130969054, 2130969062, 2130969188, 2130969189, 2130969190, 2130969191, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969624, 2130969625, 2130969626, 2130969633, 2130969634, 2130969635, 2130969695, 2130969706, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969796, 2130969797, 2130969798 };
	public static final int[] IDS_p7 = { 16842804, 2130969042, 2130969043 };
	/**
	 * IDS_t7 has nine entries, positions 0 to 8.
	 */
	public static final int[] IDS_t7 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968657, 2130969723 };
	/**
	 * ID_a0 through ID_J0 step by one from 4 to 39. ID_K0 then resumes at 41, leaving 40 unnamed,
	 * and the run ends with ID_M0 at 43.
	 */
	public static final int ID_a0 = 4;
	/**
	 * ID_a1 through ID_D1 step by one from 3 to 32. Later constants with the same suffix restart
	 * at 0, as ID_F1 and ID_K1 do.
	 */
	public static final int ID_a1 = 3;
	/**
	 * ID_a2 and ID_a3 are both 15, and ID_b2 and ID_b3 are both 16. But ID_d2 is 0 while ID_d3 is
	 * 18, so constants that share a suffix digit do not form one continuous run.
	 */
	public static final int ID_a2 = 15;
	public static final int ID_a3 = 15;
	public static final int ID_a4 = 0;
	public static final int ID_a5 = 0;
	/**
	 * ID_a6 through ID_Z6 step by one from 6 to 57. ID_a7 continues at 58, so the two runs
	 * together cover 6 to 74.
	 */
	public static final int ID_a6 = 6;
	/**
	 * ID_a7 is 58, past the 44 entries of IDS_W. Of the arrays here, only the 75-entry IDS_T5 can
	 * be read at this position without an exception.
	 */
	public static final int ID_a7 = 58;
	public static final int ID_b0 = 5;
	public static final int ID_b1 = 4;
	public static final int ID_b2 = 16;
	public static final int ID_b3 = 16;
	public static final int ID_b4 = 1;
	public static final int ID_b6 = 7;
	public static final int ID_b7 = 59;
	public static final int ID_c0 = 6;
	public static final int ID_c1 = 5;
	public static final int ID_c3 = 17;
	public static final int ID_c4 = 2;
	public static final int ID_c6 = 8;
	public static final int ID_c7 = 60;
	public static final int ID_d0 = 7;
	public static final int ID_d1 = 6;
	public static final int ID_d2 = 0;
	public static final int ID_d3 = 18;
	public static final int ID_d4 = 3;
	public static final int ID_d6 = 9;
	public static final int ID_d7 = 61;
	public static final int ID_e0 = 8;
	public static final int ID_e1 = 7;
	public static final int ID_e3 = 19;
	public static final int ID_e4 = 4;
	public static final int ID_e5 = 0;
	public static final int ID_e6 = 10;
	public static final int ID_e7 = 62;
	public static final int ID_f0 = 9;
	public static final int ID_f1 = 8;
	public static final int ID_f3 = 20;
	/**
	 * ID_f4 is 6 right after ID_e4 at 4, so position 5 has no name in this run.
	 */
	public static final int ID_f4 = 6;
	public static final int ID_f6 = 11;
	/**
	 * ID_f7 is 65 right after ID_e7 at 62, so positions 63 and 64 are not named anywhere in the 58
	 * to 74 run.
	 */
	public static final int ID_f7 = 65;
	public static final int ID_g0 = 10;
	public static final int ID_g1 = 9;
	public static final int ID_g3 = 21;
	public static final int ID_g4 = 7;
	public static final int ID_g6 = 12;
	public static final int ID_g7 = 66;
	public static final int ID_h0 = 11;
	public static final int ID_h1 = 10;
	public static final int ID_h2 = 0;
	public static final int ID_h3 = 22;
	public static final int ID_h4 = 8;
	public static final int ID_h6 = 13;
	public static final int ID_h7 = 67;
	public static final int ID_i0 = 12;
	public static final int ID_i1 = 11;
	public static final int ID_i2 = 1;
	public static final int ID_i3 = 23;
	public static final int ID_i4 = 9;
	public static final int ID_i5 = 0;
	public static final int ID_i6 = 14;
	public static final int ID_i7 = 68;
	public static final int ID_j0 = 13;
	public static final int ID_j1 = 12;
	public static final int ID_j2 = 2;
	public static final int ID_j3 = 25;
	public static final int ID_j4 = 10;
	public static final int ID_j5 = 1;
	public static final int ID_j6 = 15;
	public static final int ID_j7 = 69;
	public static final int ID_k0 = 14;
	public static final int ID_k1 = 13;
	public static final int ID_k2 = 3;
	public static final int ID_k3 = 26;
	public static final int ID_k4 = 11;
	public static final int ID_k5 = 2;
	public static final int ID_k6 = 16;
	public static final int ID_k7 = 70;
	public static final int ID_l0 = 15;
	public static final int ID_l1 = 14;
	public static final int ID_l2 = 4;
	public static final int ID_l3 = 27;
	public static final int ID_l5 = 3;
	public static final int ID_l6 = 17;
	public static final int ID_l7 = 71;
	public static final int ID_m0 = 16;
	public static final int ID_m1 = 15;
	public static final int ID_m2 = 5;
	public static final int ID_m5 = 4;
	public static final int ID_m6 = 18;
	public static final int ID_m7 = 72;
	public static final int ID_n0 = 17;
	public static final int ID_n1 = 16;
	public static final int ID_n2 = 6;
	/**
	 * ID_n3 and ID_n4 both restart at 0, beginning new groups after ID_l3 reached 27 and ID_k4
	 * reached 11.
	 */
	public static final int ID_n3 = 0;
	public static final int ID_n4 = 0;
	public static final int ID_n5 = 5;
	public static final int ID_n6 = 19;
	/**
	 * ID_o7 ends the run at 74, the last valid position of the 75-entry IDS_T5. Any larger value
	 * would be out of range for every array in this class.
	 */
	public static final int ID_n7 = 73;
	public static final int ID_o0 = 18;
	public static final int ID_o1 = 17;
	public static final int ID_o2 = 7;
	public static final int ID_o3 = 1;
	public static final int ID_o4 = 1;
	public static final int ID_o5 = 6;
	public static final int ID_o6 = 20;
	public static final int ID_o7 = 74;
	public static final int ID_p0 = 19;
	public static final int ID_p1 = 18;
	public static final int ID_p2 = 8;
	public static final int ID_p3 = 2;
	public static final int ID_p4 = 2;
	public static final int ID_p5 = 7;
	public static final int ID_p6 = 21;
	public static final int ID_q0 = 20;
	public static final int ID_q1 = 19;
	public static final int ID_q3 = 3;
	public static final int ID_q4 = 3;
	public static final int ID_q5 = 8;
	public static final int ID_q6 = 22;
	/**
	 * ID_q7 restarts at 0 after the 58 to 74 run, with ID_r7 and ID_s7 following at 1 and 2. The
	 * suffix alone therefore does not tell which array a constant belongs to.
	 */
	public static final int ID_q7 = 0;
	public static final int ID_r0 = 21;
	public static final int ID_r1 = 20;
	public static final int ID_r2 = 0;
	public static final int ID_r3 = 4;
	public static final int ID_r5 = 9;
	public static final int ID_r6 = 23;
	public static final int ID_r7 = 1;
	public static final int ID_s0 = 22;
	public static final int ID_s1 = 21;
	public static final int ID_s2 = 1;
	public static final int ID_s3 = 5;
	public static final int ID_s4 = 0;
	public static final int ID_s6 = 24;
	public static final int ID_s7 = 2;
	public static final int ID_t0 = 23;
	public static final int ID_t1 = 22;
	public static final int ID_t2 = 2;
	public static final int ID_t3 = 6;
	public static final int ID_t4 = 1;
	public static final int ID_t6 = 25;
	public static final int ID_u0 = 24;
	public static final int ID_u1 = 23;
	public static final int ID_u3 = 7;
	public static final int ID_u4 = 2;
	public static final int ID_u5 = 2;
	public static final int ID_u6 = 26;
	public static final int ID_v0 = 25;
	public static final int ID_v1 = 24;
	public static final int ID_v5 = 3;
	public static final int ID_v6 = 27;
	public static final int ID_w0 = 26;
	public static final int ID_w1 = 25;
	public static final int ID_w3 = 0;
	public static final int ID_w4 = 0;
	public static final int ID_w5 = 4;
	public static final int ID_w6 = 28;
	public static final int ID_x0 = 27;
	public static final int ID_x1 = 26;
	public static final int ID_x3 = 1;
	public static final int ID_x4 = 1;
	public static final int ID_x5 = 5;
	public static final int ID_x6 = 29;
	public static final int ID_y0 = 28;
	public static final int ID_y1 = 27;
	public static final int ID_y5 = 6;
	public static final int ID_y6 = 30;
	public static final int ID_z0 = 29;
	public static final int ID_z1 = 28;
	public static final int ID_z3 = 0;
	public static final int ID_z4 = 0;
	public static final int ID_z6 = 31;
	public static final int ID_A0 = 30;
	public static final int ID_A1 = 29;
	public static final int ID_A3 = 2;
	public static final int ID_A4 = 1;
	public static final int ID_A6 = 32;
	public static final int ID_B0 = 31;
	public static final int ID_B1 = 30;
	public static final int ID_B3 = 4;
	public static final int ID_B6 = 33;
	public static final int ID_C0 = 32;
	public static final int ID_C1 = 31;
	public static final int ID_C3 = 7;
	/**
	 * ID_C5 through ID_L5 count 0 to 9, ten positions. That is the same count as the ten-entry
	 * IDS_h5, IDS_N3 or IDS_B5, though nothing here binds them.
	 */
	public static final int ID_C5 = 0;
	public static final int ID_C6 = 34;
	public static final int ID_D0 = 33;
	public static final int ID_D1 = 32;
	public static final int ID_D2 = 0;
	public static final int ID_D4 = 0;
	public static final int ID_D5 = 1;
	public static final int ID_D6 = 35;
	public static final int ID_E0 = 34;
	public static final int ID_E2 = 1;
	public static final int ID_E3 = 1;
	public static final int ID_E4 = 1;
	public static final int ID_E5 = 2;
	public static final int ID_E6 = 36;
	public static final int ID_F0 = 35;
	public static final int ID_F1 = 0;
	public static final int ID_F2 = 2;
	public static final int ID_F3 = 2;
	public static final int ID_F4 = 2;
	public static final int ID_F5 = 3;
	public static final int ID_F6 = 37;
	public static final int ID_G0 = 36;
	public static final int ID_G1 = 1;
	public static final int ID_G2 = 3;
	public static final int ID_G3 = 3;
	public static final int ID_G4 = 3;
	public static final int ID_G5 = 4;
	public static final int ID_G6 = 38;
	public static final int ID_H0 = 37;
	public static final int ID_H2 = 4;
	public static final int ID_H3 = 4;
	public static final int ID_H4 = 4;
	public static final int ID_H5 = 5;
	public static final int ID_H6 = 39;
	public static final int ID_I0 = 38;
	public static final int ID_I2 = 5;
	public static final int ID_I3 = 5;
	public static final int ID_I5 = 6;
	public static final int ID_I6 = 40;
	public static final int ID_J0 = 39;
	public static final int ID_J2 = 6;
	public static final int ID_J3 = 7;
	public static final int ID_J4 = 0;
	public static final int ID_J5 = 7;
	public static final int ID_J6 = 41;
	public static final int ID_K0 = 41;
	public static final int ID_K1 = 0;
	public static final int ID_K3 = 8;
	public static final int ID_K4 = 1;
	public static final int ID_K5 = 8;
	public static final int ID_K6 = 42;
	public static final int ID_L0 = 42;
	public static final int ID_L1 = 1;
	/**
	 * ID_L2 starts a run at 0 that climbs by one through ID_Z2.
	 */
	public static final int ID_L2 = 0;
	public static final int ID_L3 = 9;
	public static final int ID_L4 = 2;
	public static final int ID_L5 = 9;
	public static final int ID_L6 = 43;
	public static final int ID_M0 = 43;
	public static final int ID_M2 = 1;
	public static final int ID_M3 = 10;
	public static final int ID_M6 = 44;
	public static final int ID_N1 = 0;
	public static final int ID_N2 = 2;
	public static final int ID_N5 = 0;
	public static final int ID_N6 = 45;
	public static final int ID_O1 = 1;
	public static final int ID_O2 = 3;
	public static final int ID_O3 = 0;
	public static final int ID_O4 = 0;
	public static final int ID_O6 = 46;
	public static final int ID_P1 = 2;
	public static final int ID_P2 = 4;
	public static final int ID_P3 = 1;
	public static final int ID_P4 = 1;
	public static final int ID_P6 = 47;
	/**
	 * ID_Q0 restarts at 0 even though ID_M0 reached 43. With ID_R0 it forms a separate group, as
	 * do ID_T0 to ID_V0 and ID_X0 to ID_Z0 below.
	 */
	public static final int ID_Q0 = 0;
	public static final int ID_Q1 = 3;
	public static final int ID_Q2 = 5;
	public static final int ID_Q3 = 2;
	public static final int ID_Q4 = 2;
	public static final int ID_Q6 = 48;
	public static final int ID_R0 = 1;
	public static final int ID_R1 = 4;
	public static final int ID_R2 = 6;
	public static final int ID_R3 = 3;
	public static final int ID_R4 = 5;
	public static final int ID_R6 = 49;
	public static final int ID_S1 = 5;
	public static final int ID_S2 = 7;
	public static final int ID_S3 = 4;
	public static final int ID_S4 = 6;
	public static final int ID_S5 = 0;
	public static final int ID_S6 = 50;
	public static final int ID_T0 = 0;
	public static final int ID_T1 = 6;
	public static final int ID_T2 = 8;
	public static final int ID_T3 = 5;
	public static final int ID_T6 = 51;
	public static final int ID_U0 = 1;
	public static final int ID_U1 = 7;
	public static final int ID_U2 = 9;
	public static final int ID_U3 = 6;
	/**
	 * ID_U5 through ID_Z5 count 0 to 5. The highest, 5, is valid only for arrays with at least six
	 * entries.
	 */
	public static final int ID_U5 = 0;
	public static final int ID_U6 = 52;
	public static final int ID_V0 = 2;
	public static final int ID_V1 = 8;
	public static final int ID_V2 = 10;
	public static final int ID_V3 = 7;
	public static final int ID_V5 = 1;
	public static final int ID_V6 = 53;
	public static final int ID_W1 = 9;
	public static final int ID_W2 = 11;
	public static final int ID_W3 = 8;
	public static final int ID_W5 = 2;
	public static final int ID_W6 = 54;
	public static final int ID_X0 = 0;
	public static final int ID_X1 = 10;
	public static final int ID_X2 = 12;
	public static final int ID_X3 = 9;
	public static final int ID_X5 = 3;
	public static final int ID_X6 = 55;
	public static final int ID_Y0 = 1;
	public static final int ID_Y1 = 11;
	public static final int ID_Y2 = 13;
	public static final int ID_Y5 = 4;
	public static final int ID_Y6 = 56;
	public static final int ID_Z0 = 2;
	public static final int ID_Z1 = 12;
	/**
	 * ID_Z2 is 14, the top of the fifteen positions counted from ID_L2. An array needs at least 15
	 * entries to have that position: the 18-entry IDS_q has it, the 11-entry IDS_U does not.
	 */
	public static final int ID_Z2 = 14;
	public static final int ID_Z5 = 5;
	/**
	 * ID_Z6 is 57, which is past the end of the 44-entry IDS_W. Reading IDS_W at this position
	 * would throw, and among the arrays here only IDS_T5 reaches it.
	 */
	public static final int ID_Z6 = 57;
}
