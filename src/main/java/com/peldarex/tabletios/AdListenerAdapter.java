package com.peldarex.tabletios;

class AdListenerAdapter
	implements com.google.ads.c_2
{

	@Override
	public void c(com.google.ads.a_2 ad)
	{
	}

	@Override
	public void a(com.google.ads.a_2 ad, com.google.ads.e_2 error)
	{
	}

	@Override
	public void d(com.google.ads.a_2 ad)
	{
	}

	@Override
	public void b(com.google.ads.a_2 ad)
	{
	}

	@Override
	public void a(com.google.ads.a_2 ad)
	{
		// Only this callback does anything, forwarding to listener.a(); the other four callbacks
		// are empty.
		listener.a();
	}

	private final com.google.ads.j listener;
	final HomeScreenController owner;

	AdListenerAdapter(HomeScreenController homeScreenController, com.google.ads.j listener)
	{
		super();
		owner = homeScreenController;
		this.listener = listener;
	}
}
