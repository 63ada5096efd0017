<#-- First line: the subject; the rest: the body. Variables: name, login, chauffeur, tourId. -->
[${notifications[0].name}] Chauffeur non affecté au camion
<#list notifications as n>
<#assign tour = entity(n.tourId)!>
Le compte rendu du tour n° ${(tour.numero)!n.tourId}<#if (tour.dateLivraison)??> du ${tour.dateLivraison?string("dd/MM/yyyy")}</#if>, camion ${(tour.camion.code)!}, envoyé par ${n.login}, indique le chauffeur ${n.chauffeur}, qui n'est pas affecté à ce camion.
</#list>
