package com.alawar.moregames.api;

/**
 * Stand-in for Alawar's more-games module: what receives its counts of new games and news.
 */
public interface MoreGamesAction {
	void processNewData(int gamesAmount, int newsAmount);
}
