package org.zenvavio.agent;

import java.util.ArrayList;

/**
 * The program's list value.
 */
public class LogoList
		extends ArrayList {
}
